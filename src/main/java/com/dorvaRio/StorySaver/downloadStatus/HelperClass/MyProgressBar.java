/*
 * Wraps a modal AlertDialog around the my_layout_progress view, built once in the constructor.
 * Callers then pair showProgressDialog with hideProgressDialog on the same instance.
 */
package com.dorvaRio.StorySaver.downloadStatus.HelperClass;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorvaRio.StorySaver.downloadStatus.R;

public class MyProgressBar {
    private LayoutInflater inflater;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    Context context;

    public MyProgressBar(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The dialog is created up front, so show and hide only toggle that one instance.
        iniDialog();
    }

    private void iniDialog() {
        this.builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.my_layout_progress, null);


        builder.setView(view);
        // Not cancelable, so back and outside taps leave it open until hideProgressDialog is
        // called.
        builder.setCancelable(false);
        dialog = builder.create();
        // Drops the title bar and makes the window background transparent, so only the inflated
        // view shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
    public void showProgressDialog() {
        dialog.show();
    }

    public void hideProgressDialog() {
        dialog.dismiss();
    }

}

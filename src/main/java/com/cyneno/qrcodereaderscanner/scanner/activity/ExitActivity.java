/*
 * Asks whether to quit. The yes button closes this screen, the other activities of the task and
 * then the process, while the no button brings MainActivity back to the front.
 */
package com.cyneno.qrcodereaderscanner.scanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cyneno.qrcodereaderscanner.scanner.R;

public class ExitActivity extends AppCompatActivity {

    Button exit_btn;
    Button previous_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        exit_btn = findViewById(R.id.yes_exit);
        previous_btn = findViewById(R.id.no_exit);

        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish ();
                // finishAffinity also finishes the activities below this one that share its
                // affinity, and System.exit(0) then ends the process itself.
                finishAffinity();
                System.exit(0);
            }
        });
        previous_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the MainActivity below, closing this screen, rather than stacking a new
                // one on top.
                Intent intent= new Intent(ExitActivity.this, MainActivity.class);
                // Using SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and hands it the
                // intent, instead of recreating it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });



    }
}

/*
 * Shows the splash layout for four seconds, then opens MainActivity. The wait runs on a separate
 * thread, so the main thread stays free to draw the splash.
 */
package co.in.ixredex.upm_webview;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Thread thread = new Thread(){
            @Override
            public void run() {

                try {
                    sleep(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sits in finally so MainActivity still opens if the sleep is interrupted.
                    Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                    startActivity(intent);
                }
            }
        };

        thread.start();
    }
}

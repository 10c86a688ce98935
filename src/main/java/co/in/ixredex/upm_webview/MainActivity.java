/*
 * Turns whatever portal address the user types into a full https URL ending in /concierge, then
 * checks it by calling a fixed before-login API path beneath it. A click on the submit button
 * normalises the text and hands both URLs to NextPage. NextPage's Volley callbacks either store
 * the accepted URL in the UCMPortalUrlPref preferences and open WebViewActivity, or show an
 * invalid-URL toast. onResume reads that preference back into the text field, so the last accepted
 * URL reappears whenever the screen is shown again.
 */
package co.in.ixredex.upm_webview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button button;

    EditText txtPortalURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        button = findViewById(R.id.btnSubmit);
        txtPortalURL = findViewById(R.id.txtPortalURL);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-casing comes first so every later substring test is case-insensitive; the
                // whole text, path included, is lower-cased.
                String portalURL = txtPortalURL.getText().toString().toLowerCase();
                Log.i("Test","Testing");
                portalURL = portalURL.trim();
                // A plain http scheme is dropped, so that each branch below puts https alone in
                // front.
                if (portalURL.startsWith("http://")) {
                    portalURL = portalURL.substring("http://".length());
                }

                // check the portal domain
                if(!(portalURL.indexOf(".upmportal.example")==-1)) {
                    if (portalURL.indexOf("/concierge")==-1) {
                        portalURL = portalURL + "/concierge";
                    }

                    if (portalURL.indexOf("https")==-1) {
                        portalURL = "https://" + portalURL;
                    }
                } else {
                    // check subdomain
                    if (portalURL.indexOf(".")==-1) {
                        portalURL = "https://" + portalURL + ".upmportal.example/concierge";
                    } else {
                        if (portalURL.indexOf("/concierge")==-1) {
                            portalURL = portalURL + "/concierge";
                        }
                        if (portalURL.indexOf("https")==-1) {
                            portalURL = "https://" + portalURL;
                        }
                    }
                }
                String validationURL = portalURL + "/ucmapi/api/beforelogin/userlogoCMM";
                NextPage(portalURL, validationURL);
            }
        });
    }

    /**
     * Builds a fresh request queue for this one probe, and both callbacks stop it after the single
     * reply. Volley delivers those callbacks on the main thread, so they can show toasts and start
     * activities directly.
     */
    private void NextPage(String portalURL, String validationURL) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JsonObjectRequest restRequest = new JsonObjectRequest(Request.Method.GET, validationURL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Rest Response", response.toString());
                        requestQueue.stop();
                        // Only the presence of the text isSuccess in the serialised reply is
                        // tested, not the value it carries.
                        if(response.toString().contains("isSuccess")) {
                            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences("UCMPortalUrlPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("portalUrl", portalURL);
                            // commit writes synchronously, so the stored URL is in place before
                            // the next screen starts and before onResume reads it on return.
                            editor.commit();

                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("portalURL",portalURL);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, "Portal URL Invalid", Toast.LENGTH_SHORT).show();
                        }

                    }// end on Response
                },// end listener

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Rest Response", error.toString());
                        requestQueue.stop();

                        // Network failures, non-2xx replies and bodies that do not parse as a JSON
                        // object all end here, with the same message as a reply lacking isSuccess.
                        Toast.makeText(MainActivity.this, "Portal URL Invalid", Toast.LENGTH_SHORT).show();
                    }// end on error
                }
        ); //end


        requestQueue.add(restRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, replacing any text typed since.
        // The empty default leaves the field blank until a URL has been accepted once.
        SharedPreferences sharedPref = this.getSharedPreferences("UCMPortalUrlPref", MODE_PRIVATE);
        String storedPortalURL = sharedPref.getString("portalUrl", "");
        txtPortalURL.setText(storedPortalURL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void ShowText(String from) {
        RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
        String url ="https://sit.upmportal.example/concierge/ucmapi/api/beforelogin/userlogoCMM";

        // Build a string request for the provided URL; it is never queued.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Log the response string.
                        Log.i("Rest Response", response);
                    }// end on Response
                },// end listener

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handle error
                        Log.i("Rest Response", error.toString());
                    }// end on error
                }
        ); //end
    }// end function

}// end class

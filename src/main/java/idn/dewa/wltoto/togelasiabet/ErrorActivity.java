/*
 * Shows a full-screen error page whose message is chosen from the ERROR extra of the launching
 * intent.
 */
package idn.dewa.wltoto.togelasiabet;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle error = getIntent().getExtras();
        String errorMessage;
        if (error != null) {
            String errorType = error.getString("ERROR");
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) != (errorType != null)) {
                throw new AssertionError();
            }
            // Only the exact value CONNECTION gives the no-internet message. Any other value, or a
            // missing type, gives the 202 text. An intent with no extras at all gives the 201 text
            // below.
            errorMessage = Objects.equals(errorType, "CONNECTION") ? "TIDAK BISA TERHUBUNG KE INTERNET" : "202 FAILED TO CONNECT";
        } else {
            errorMessage = "201 FAILED TO CONNECT";
        }
        // Fullscreen is set before setContentView, so the layout is shown without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.error_activity);
        TextView errorMessageView = findViewById(R.id.error_message);
        errorMessageView.setText(errorMessage);
    }
}

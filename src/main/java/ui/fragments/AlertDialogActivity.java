package ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridalor.qpd.northamerican.R;

/**
 * Shows an alert with the alert_dialog layout.  The title and message of the alert
 * are passed to the activity through the Intent extras.
 */
public class AlertDialogActivity extends AppCompatActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        // getExtras() is null when the Intent carries no extras, so callers must supply them. A
        // missing key only yields a null title or message.
        String title = getIntent().getExtras().getString("title");
        String message = getIntent().getExtras().getString("message");
        setTitle(title);
        TextView msg = findViewById(R.id.AlertDialogMessageTextView);
        msg.setText(message);
        Button btnOK = findViewById(R.id.AlertDialogOKButton);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // OK only closes this activity. Nothing is returned to the caller.
                finish();
            }
        });
    }
}

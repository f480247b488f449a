// Stand-in for the Zendesk Support SDK's HelpCenterActivity: a plain screen titled "Help Center".
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.configurations.Configuration;

/**
 * The help centre. The support service is not part of this program, so the screen shows its
 * title only.
 */
public class HelpCenterActivity extends Activity {

    private static final String TITLE = "Help Center";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(TITLE);
        TextView titleView = new TextView(this);
        titleView.setText(TITLE);
        setContentView(titleView);
    }

    /**
     * Opens the help centre.
     */
    public static class Builder {

        private Builder() {
        }

        public void show(Context context, Configuration... configurations) {
            context.startActivity(new Intent(context, HelpCenterActivity.class));
        }
    }
}

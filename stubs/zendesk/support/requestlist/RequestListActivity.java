// Stand-in for the Zendesk Support SDK's RequestListActivity: a plain screen titled "My requests".
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.configurations.Configuration;

/**
 * The user's support requests. The support service is not part of this program, so the screen
 * shows its title only.
 */
public class RequestListActivity extends Activity {

    private static final String TITLE = "My requests";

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
     * Opens the request list.
     */
    public static class Builder {

        private Builder() {
        }

        public void show(Context context, Configuration... configurations) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}

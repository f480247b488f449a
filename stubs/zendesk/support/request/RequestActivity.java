// Stand-in for the Zendesk Support SDK's RequestActivity: a plain screen titled "Contact us", and the configuration of new requests.
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.configurations.Configuration;

/**
 * A new support request. The support service is not part of this program, so the screen shows
 * its title only.
 */
public class RequestActivity extends Activity {

    private static final String TITLE = "Contact us";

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
     * Builds the configuration that new requests are made with.
     */
    public static class Builder {

        private Builder() {
        }

        /**
         * The tags each new request carries; with no service to send requests to, they go nowhere.
         */
        public Builder withTags(String... tags) {
            return this;
        }

        public Configuration config() {
            return new Configuration() {
            };
        }
    }
}

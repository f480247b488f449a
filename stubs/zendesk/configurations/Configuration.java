// Stand-in for the Zendesk Support SDK's Configuration: the settings handed to a support screen.
package zendesk.configurations;

/**
 * Settings that a support screen is opened with.
 */
public interface Configuration {
}

/*
 * Callback ServerRepository invokes after replacing its cached server list.
 */
package app.state;

public interface ServerListener
{
    void onServersChanged();
}

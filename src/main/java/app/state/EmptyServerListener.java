/*
 * Null-object listener whose server-change callback does nothing, used as a default.
 */
package app.state;

final class EmptyServerListener
    implements ServerListener
{
    @Override
    public void onServersChanged()
    {
    }
}

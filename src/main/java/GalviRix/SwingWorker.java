package GalviRix;

/**
 * Runs construct() on a background thread once start() is called.
 */
public abstract class SwingWorker
{
    public abstract Object construct();

    public void start()
    {
        new Thread(new Runnable() {
            public void run() {
                construct();
            }
        }).start();
    }
}

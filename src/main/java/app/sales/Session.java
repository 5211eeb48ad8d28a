package app.sales;

public final class Session {

    public static Session instance;

    public boolean loggedIn = false;

    public boolean synced = false;

    /**
     * Demo mode keeps its data in a separate database file (see DatabaseManager).
     */
    public boolean demo = false;

    /**
     * Creates the single instance on first use. Being synchronized, concurrent first callers share
     * one instance.
     */
    public synchronized static Session getInstance() {
        if (Session.instance == null) {
            Session.instance = new Session();
        }
        return Session.instance;
    }
}

package zennotec.launcher.orbitui.ui.customs;

/** A contact of the search lists: display name and phone number. */
public class ContactsSingle {

    private final String name;
    private final String number;

    /**
     * Both fields are fixed at creation. Values are kept exactly as passed, null included.
     */
    public ContactsSingle(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}

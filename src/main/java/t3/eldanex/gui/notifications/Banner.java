package t3.eldanex.gui.notifications;

/**
 * A promotion or notice that the notification area shows as one row until it is closed.
 */
public class Banner {

    private final Promotion promotion;
    private final String message;

    public Banner(Promotion promotion, String message) {
        this.promotion = promotion;
        this.message = message;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public String getMessage() {
        return message;
    }
}

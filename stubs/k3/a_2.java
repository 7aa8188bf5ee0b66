// Stand-in for ML Kit's MlKitException (k3.a_2): the failure of an ML Kit task.
package k3;

public final class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}

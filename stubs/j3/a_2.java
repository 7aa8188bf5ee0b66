// Stand-in for the component provider of ML Kit's model registry (j3.a_2): get() answers the model manager it holds.
package j3;

public final class a_2 {
    public final Object instance;

    public a_2(Object instance) {
        this.instance = instance;
    }

    public final Object get() {
        return this.instance;
    }
}

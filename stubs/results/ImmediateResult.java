// Stand-in for AndroidX ActivityResultContract.SynchronousResult (results.ImmediateResult): a result known without launching anything.
package results;

public final class ImmediateResult {
    public final Object value;

    public ImmediateResult(Object value) {
        this.value = value;
    }
}

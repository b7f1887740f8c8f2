// A stand-in for Play services tasks' continuation step, which the app's build bundled under the
// obfuscated name g6.d_2 (no served jar has it): it runs a continuation ([b]) on a finished task
// and passes the task's outcome on to the result ([c]).
package g6;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.CancellationException;

@SuppressWarnings({"rawtypes"})
public class d_2 implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    public final Continuation b;
    public final TaskCompletionSource<Object> c;

    public d_2(Continuation continuation, TaskCompletionSource<Object> result) {
        this.b = continuation;
        this.c = result;
    }

    @Override
    public void onSuccess(Object result) {
        c.trySetResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        c.trySetException(e);
    }

    @Override
    public void onCanceled() {
        c.trySetException(new CancellationException());
    }
}

package app.fortune;

import com.base.http.BaseHttp;
import com.base.http.Call;
import com.base.http.Callback;
import com.base.http.bean.Response;
import com.ralrazo.http.entity.tab.FortuneTabEntity;

import io.reactivex.ObservableEmitter;

/**
 * Turns one HTTP result into calls on the emitter.
 */
public class FortuneTabCallback implements Callback<Response<FortuneTabEntity>> {
    public final ObservableEmitter<FortuneTabEntity> emitter;

    public FortuneTabCallback(ObservableEmitter<FortuneTabEntity> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onResponse(Call<Response<FortuneTabEntity>> call, Response<FortuneTabEntity> response) {
        // A non-OK response and null data are both reported as a bare Exception. On success, the
        // data goes to emitter.onNext and then emitter.onComplete is called.
        if (BaseHttp.responseOK(response) && response.getData() != null) {
            emitter.onNext(response.getData());
            emitter.onComplete();
        } else {
            emitter.onError(new Exception());
        }
    }

    @Override
    public void onFailure(Call<Response<FortuneTabEntity>> call, Throwable t) {
        emitter.onError(t);
    }
}

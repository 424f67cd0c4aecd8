/*
 * Stand-in for Google's sign-in service (Play services' credential provider), declared in the
 * manifest as provider libraries declare theirs. There is no Google account on this device, so it
 * answers NoCredentialException unless a test has set an account's ID token.
 */
package stubs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.IBinder;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class GoogleCredentialProvider implements CredentialProvider {
    /** The manifest's holder of the provider's name; it is never started. */
    public static class Holder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static volatile String accountId;
    private static volatile String idToken;

    /** Puts a signed-in Google account on the device, or takes it away with nulls. */
    public static void setAccount(String id, String token) {
        accountId = id;
        idToken = token;
    }

    public GoogleCredentialProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // This stub always answers true. Play services' provider instead reports whether Play
        // services can be used on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final String token = idToken;
        // The request's options and the cancellation signal are ignored here, so any request gets
        // the set account. A real provider answers according to the options requested.
        executor.execute(() -> {
            if (token == null) {
                callback.onError(new NoCredentialException("no Google account on this device"));
            } else {
                callback.onResult(new GetCredentialResponse(
                        new GoogleIdTokenCredential.Builder().setId(accountId).setIdToken(token).build()));
            }
        });
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("not supported")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}

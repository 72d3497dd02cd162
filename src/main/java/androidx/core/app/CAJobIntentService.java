package androidx.core.app;

/**
 * The app's base for its JobIntentServices. It sits in JobIntentService's package, so that the
 * app's services share one place to run their work from.
 */
public abstract class CAJobIntentService extends JobIntentService {
}

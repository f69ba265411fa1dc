package ads;

import android.app.Activity;
import android.widget.Toast;

import java.util.function.IntConsumer;

/**
 * Stand-in for an ad service (none is named in the project): an interstitial is a plain toast
 * naming its placement, and it reports back as shown (1).
 */
public class InterstitialAd
{
    public static void show(Activity activity, String placement, IntConsumer onResult)
    {
        Toast.makeText(activity, "Ad: " + placement, Toast.LENGTH_SHORT).show();
        onResult.accept(1);
    }
}

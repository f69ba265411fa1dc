/*
 * Runs the in-app purchase commands through the harness as the engine sends them, and checks the
 * PurchaseResponse, CheckResponse and PurchasesRestored entries recorded for the engine, in order.
 * The static owned and payable sets of the BillingClient stub decide each answer.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class PurchaseTest extends GameHarness
{
  /** A command as the engine sends it, the next frame, then the store's later answers. */
  void command(int command, String sku, int marketPtr)
  {
    send(command, sku, marketPtr, 0);
    // The command may be handled only on the next frame, so one is run before looking for answers.
    frame();
    // The stub posts a purchase flow's outcome to the main looper, so it is idled for that answer
    // to arrive.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void purchaseUnpaidPaidAndOwned() throws Exception
  {
    startGame();
    command(NDKJavaLink.CMD_INAPPPURCHASE, "gems", 5);
    // gems is in neither set, so the stub posts a canceled result and one entry with marketPtr 5
    // is recorded.
    assertEquals(Collections.singletonList("PurchaseResponse(5, gems, 1, 0)"), engine("Purchase"));

    BillingClient.payable.add("coins");
    // payable.remove both pays this flow and moves coins into owned.
    command(NDKJavaLink.CMD_INAPPPURCHASE, "coins", 6);
    // subList(1, 3) skips the earlier gems entry. Two entries follow for marketPtr 6: the launch's
    // entry, then the paid result.
    assertEquals(Arrays.asList("PurchaseResponse(6, coins, 1, 0)", "PurchaseResponse(6, coins, 2, 1)"), engine("Purchase").subList(1, 3));

    // coins is now owned, so launchBillingFlow returns ITEM_ALREADY_OWNED at once and posts
    // nothing.
    command(NDKJavaLink.CMD_INAPPPURCHASE, "coins", 7);
    assertEquals("PurchaseResponse(7, coins, 2, 0)", engine("Purchase").get(3));
  }

  @Test
  public void checkPurchaseOwnedAndNeverBought() throws Exception
  {
    startGame();
    BillingClient.owned.add("level_pack");
    command(NDKJavaLink.CMD_CHECKPURCHASE, "level_pack", 3);
    command(NDKJavaLink.CMD_CHECKPURCHASE, "gems", 3);
    // The owned level_pack and the never bought gems each give their own code, in the order the
    // commands were sent.
    assertEquals(Arrays.asList("CheckResponse(level_pack, 2)", "CheckResponse(gems, 1)"), engine("CheckResponse"));
  }

  @Test
  public void restoreHandsOnEveryOwnedPurchaseThenTheirCount() throws Exception
  {
    startGame();
    command(NDKJavaLink.CMD_RESTOREALL, null, 8);
    assertEquals(Collections.singletonList("PurchasesRestored(0)"), engine("Purchase"));

    BillingClient.owned.addAll(Arrays.asList("level_pack", "no_ads"));
    // Both owned SKUs are handed on in the set's insertion order, each as a PurchaseResponse, and
    // then their count 2.
    command(NDKJavaLink.CMD_RESTOREALL, null, 9);
    assertEquals(Arrays.asList("PurchaseResponse(9, level_pack, 2, 0)", "PurchaseResponse(9, no_ads, 2, 0)", "PurchasesRestored(2)"),
        engine("Purchase").subList(1, 4));

    // a store not connected fails the restore
    new BillingActivity().RestorePurchases();
    // The 9 is the marketPtr of the previous restore, although this new instance received no
    // command.
    assertEquals("PurchasesRestoredFailed(9)", engine("Purchase").get(4));
  }
}

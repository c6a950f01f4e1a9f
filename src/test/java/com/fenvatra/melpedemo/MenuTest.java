/*
 * Clicks action bar menu items through the support Toolbar and inspects the next activity the
 * shadow recorded. launch() cleared that queue, so only intents from these clicks show up. Link
 * items must open their pages with ACTION_VIEW, the call item must ask first, and email must go
 * through a chooser.
 */
package com.fenvatra.melpedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The action bar's menu, clicked as the user would. */
public class MenuTest extends ActivityTestBase {
  /**
   * Performs the item's action as a click would and returns the intent it started, or null if it
   * started none; each call takes that intent off the shadow's queue.
   */
  private Intent click(int itemId) {
    Toolbar bar = view(android.support.v7.appcompat.R.id.action_bar);
    bar.getMenu().performIdentifierAction(itemId, 0);
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void linksOpenTheirPages() {
    int[] items = {R.id.menu_about, R.id.menu_melpe, R.id.menu_fb, R.id.menu_twitter, R.id.menu_linkedin, R.id.menu_rate};
    String[] urls = {
        "https://www.vendor.example/mobileapp/",
        "https://www.vendor.example/melpesw/",
        "https://www.facebook.com/pages/Vendor/000000000000000",
        "https://twitter.com/vendor",
        "https://www.linkedin.com/company/vendor/",
        "https://play.google.com/store/apps/details?id=com.fenvatra.melpedemo"};
    // Items and URLs are paired by index, so both arrays must keep the same order and length.
    for (int i = 0; i < items.length; i++) {
      Intent intent = click(items[i]);
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(Uri.parse(urls[i]), intent.getData());
    }
  }

  @Test
  public void callAsksFirst() {
    // The click itself starts nothing; the call starts only from the dialog, and idle() lets the
    // button's handling run on the main looper before checking.
    assertNull(click(R.id.menu_call));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(activity).getNextStartedActivity());

    click(R.id.menu_call);
    dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Intent call = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals(Uri.parse("tel:+15555550100"), call.getData());
  }

  @Test
  public void emailGoesThroughAChooser() {
    Intent chooser = click(R.id.menu_email);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The send intent sits inside the chooser as its EXTRA_INTENT extra.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("message/rfc822", send.getType());
    assertArrayEquals(new String[] {"MELPeInfo@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("MELPe information is required", send.getStringExtra(Intent.EXTRA_SUBJECT));
  }
}

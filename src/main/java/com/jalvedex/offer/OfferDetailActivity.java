/*
 * Builds a detail screen for one offer taken from the intent, entirely in code, and then drives
 * accepting that offer. A click on the open button shows dialog 0 or 1 depending on offer.bj. The
 * positive button of either dialog shows progress dialog 2 and passes this activity and a value
 * built by N.a to J.z().a. a(q, Object) casts its result to a JSONObject and dismisses dialog 2.
 * When N.a accepts that response, it opens the url found under "url" and hides the open button and
 * the price spinner. Type 3 offers with price points get a spinner whose selection decides the
 * amount and payout that are sent.
 */
package com.jalvedex.offer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.offer.internal.BaseActivity;
import com.jalvedex.oi.B;
import com.jalvedex.oi.C;
import com.jalvedex.oi.F;
import com.jalvedex.oi.J;
import com.jalvedex.oi.L;
import com.jalvedex.oi.N;
import com.jalvedex.oi.d;
import com.jalvedex.oi.q;
import com.jalvedex.oi.v;
import com.jalvedex.oi.w;
import com.jalvedex.oi.y;
import com.jalvedex.oi.z;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the listener for the open button and for the positive buttons of dialogs 0 and 1.
 */
public class OfferDetailActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener, q.a {
  /**
   * Read from the "offer" extra in onCreate; when its type is 3 the code casts it to F.
   */
  z offer;
  /**
   * From the "parent" extra, 0 when absent; passed to B.d after an accepted response.
   */
  private int parentId;
  /**
   * Created only when hasPricePoints is true; its selected position indexes getPricePoints().
   */
  private Spinner priceSpinner;
  private Button openButton;
  private String userId;
  /**
   * True only for type 3 offers with a non-empty price point list. It decides the header, the
   * button row and the accept parameters.
   */
  private boolean hasPricePoints = false;

  @Override
  public final void a(q task, Object result)
  {
    JSONObject response = (JSONObject)result;
    try
    {
      // dismissDialog throws IllegalArgumentException for an id never shown with showDialog;
      // catching it lets the response still be handled.
      dismissDialog(2);
    }
    catch (Exception ignored)
    {
      // the progress dialog may not be showing
    }
    // The last argument is the error text for the offer kind: the app message for type 0, the
    // offer message otherwise. Nothing more happens when N.a returns false.
    if (N.a(this, response, this.offer.type == 0 ? y.getString("OfferDetailActivity.error_failed_open_app") : y.getString("OfferDetailActivity.error_failed_open_offer")))
    {
      String url = N.a(response, "url");
      try
      {
        // Any exception while starting the view intent leads to an alert through L.a, and type 0
        // adds the market hint.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
      catch (Exception e)
      {
        if (this.offer.type == 0)
        {
          L.a(this, android.R.drawable.ic_dialog_alert, y.getString("OfferDetailActivity.error_failed_open_app"), y.getString("OfferDetailActivity.alert_verify_market"));
        }
        else
        {
          L.a(this, android.R.drawable.ic_dialog_alert, y.getString("OfferDetailActivity.error_failed_open_offer"), null);
        }
      }
      // These run whether or not the url opened, so one accepted response hides the open button
      // and the spinner for this screen.
      B.d(this.parentId);
      B.d(2);
      L.a(this.openButton, View.GONE);
      L.a(this.priceSpinner, View.GONE);
    }
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Only the positive button acts; dialog 1's negative button has a null listener and never
    // reaches here.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // The progress dialog is shown before the request is sent, and a(q, Object) dismisses it.
      showDialog(2);
      HashMap params;
      String url;
      // Type 3 offers send the "sr_accept" parameters; every other type sends "offer_key" and
      // "user_id" under "accept_encrypted".
      if (this.offer.type == 3) {
        F typedOffer = (F)this.offer;
        params = new HashMap(4);
        params.put("sr_oid", typedOffer.bz);
        params.put("sr_name", typedOffer.bd);
        params.put("sr_icon", typedOffer.bg);
        url = typedOffer.url;

        // The spinner position picks one entry of getPricePoints(). Its bC becomes the "amount"
        // added to url through N.a, and its bA and bD replace the offer's own payout and
        // description. For example, position 1 sends the second price point's values.
        if (this.hasPricePoints) {
          HashMap amountParams = new HashMap(0);
          amountParams.put("amount", typedOffer.getPricePoints().get(this.priceSpinner.getSelectedItemPosition()).bC);
          url = N.a(url, amountParams, false, false);
          params.put("sr_payout", typedOffer.getPricePoints().get(this.priceSpinner.getSelectedItemPosition()).bA);
          params.put("sr_description", typedOffer.getPricePoints().get(this.priceSpinner.getSelectedItemPosition()).bD);
        } else {
          params.put("sr_payout", typedOffer.bA);
          params.put("sr_description", typedOffer.description);
        }
        // sr_url carries the url after any amount was added.
        params.put("sr_url", url);
        params.put("user_id", this.userId);
        J.z().a(this, N.a("sr_accept", params));
      } else {
        params = new HashMap(2);
        params.put("offer_key", this.offer.bi);
        params.put("user_id", this.userId);
        J.z().a(this, N.a("accept_encrypted", params));
      }
    }
  }

  public void onClick(View view)
  {
    // An offer.bj of 0 shows the OK-only dialog 0; any other value shows dialog 1 with accept and
    // cancel.
    if (this.offer.bj == 0) showDialog(0); else
      showDialog(1);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When B.bo is null the activity finishes at once, before reading extras or building any view.
    if (B.bo == null) {
      finish();
    } else {
      this.offer = ((z)getIntent().getSerializableExtra("offer"));
      this.parentId = getIntent().getIntExtra("parent", 0);
      this.userId = getIntent().getStringExtra("user_id");
      // Computed before the header is built, because the reward text and the button row both
      // depend on it.
      this.hasPricePoints = (this.offer.type == 3 && !((F)this.offer).getPricePoints().isEmpty());
      LinearLayout rootLayout = new LinearLayout(this);
      rootLayout.setPadding(0, L.f(10), 0, 0);
      rootLayout.setOrientation(LinearLayout.VERTICAL);

      LinearLayout headerLayout = new LinearLayout(this);
      headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      headerLayout.setOrientation(LinearLayout.HORIZONTAL);
      rootLayout.addView(headerLayout);

      w iconView = new w(this);
      iconView.setLayoutParams(new LinearLayout.LayoutParams(L.f(48), L.f(48)));
      iconView.g(this.offer.bg);
      headerLayout.addView(iconView);

      TextView titleView = new TextView(this);
      titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
      titleView.setGravity(Gravity.CENTER_VERTICAL);
      titleView.setPadding(L.f(10), 0, 0, 0);
      titleView.setTextColor(Color.WHITE);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setTextSize(20.0F);
      titleView.setText(this.offer.bd);
      headerLayout.addView(titleView);

      TextView rewardView = new TextView(this);
      rewardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      rewardView.setTextColor(Color.WHITE);
      rewardView.setTypeface(Typeface.DEFAULT_BOLD);
      rewardView.setPadding(0, 0, L.f(6), 0);
      // With price points the reward column is hidden. Otherwise it shows offer.v() and the
      // currency on two lines.
      if (this.hasPricePoints) rewardView.setVisibility(View.GONE); else {
        rewardView.setText(this.offer.v() + "\n" + this.offer.currency);
      }
      headerLayout.addView(rewardView);

      if (this.hasPricePoints) {
        LinearLayout priceLayout = new LinearLayout(this);
        priceLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams priceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        priceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(priceLayout, priceLayoutParams);

        this.priceSpinner = new Spinner(this);
        // Spinner entries come from x(), while the accept step reads getPricePoints() at the same
        // position, so both lists must line up entry for entry.
        ArrayAdapter priceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((F)this.offer).x());
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.priceSpinner.setAdapter(priceAdapter);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        spinnerParams.leftMargin = L.f(10);
        priceLayout.addView(this.priceSpinner, spinnerParams);

        this.openButton = new Button(this);
        this.openButton.setText(y.getString("button.open"));
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        openParams.leftMargin = L.f(10);
        openParams.rightMargin = L.f(10);
        priceLayout.addView(this.openButton, openParams);
        this.openButton.setOnClickListener(this);
      } else {
        this.openButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.leftMargin = L.f(10);
        buttonParams.topMargin = L.f(10);
        buttonParams.rightMargin = L.f(10);
        buttonParams.bottomMargin = L.f(10);
        this.openButton.setLayoutParams(buttonParams);
        // Status -1 or 0 labels the button by type (market for type 0, browser otherwise) and
        // hides it only for status 0 with v.e(offer.bi) true. Status 1 hides the button. Any other
        // status leaves it visible with no text.
        if ((this.offer.status == -1) || (this.offer.status == 0)) {
          if (this.offer.type == 0)
            this.openButton.setText(y.getString("OfferDetailActivity.btn_open_in_market"));
            else this.openButton.setText(y.getString("OfferDetailActivity.btn_open_in_browser"));
          this.openButton.setVisibility(this.offer.status == 0 && v.e(this.offer.bi) ? View.GONE : View.VISIBLE);
        } else if (this.offer.status == 1) {
          this.openButton.setVisibility(View.GONE);
        }
        this.openButton.setOnClickListener(this);
        rootLayout.addView(this.openButton);
      }
      // When offer.bh is set, a row shows the code in offer.be with a copy button, and the awarded
      // toast is shown as the screen opens.
      if (this.offer.bh) {
        LinearLayout giftCardLayout = new LinearLayout(this);
        giftCardLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams giftCardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        giftCardParams.gravity = Gravity.CENTER_HORIZONTAL;
        giftCardLayout.setLayoutParams(giftCardParams);

        ImageView giftCardIcon = new ImageView(this);
        giftCardIcon.setImageDrawable(L.i("giftcard.png"));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        giftCardLayout.addView(giftCardIcon, iconParams);

        TextView codeView = new TextView(this);
        LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        codeParams.weight = 1.0F;
        codeParams.gravity = Gravity.CENTER_VERTICAL;
        codeParams.topMargin = L.f(4);
        codeParams.bottomMargin = L.f(4);
        codeView.setSingleLine(true);
        codeView.setText(this.offer.be);
        codeView.setBackgroundResource(android.R.drawable.editbox_background_normal);
        codeView.setTextSize(18.0F);
        codeView.setTextColor(Color.DKGRAY);
        codeView.setGravity(Gravity.CENTER);
        giftCardLayout.addView(codeView, codeParams);

        Button copyButton = new Button(this);
        copyButton.setText(y.getString("button.copy"));
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        copyParams.gravity = Gravity.CENTER_VERTICAL;
        giftCardLayout.addView(copyButton, copyParams);

        copyButton.setOnClickListener(new View.OnClickListener()
        {
          public final void onClick(View view) {
            // Uses the android.text.ClipboardManager interface; any exception while copying shows
            // the failure toast instead.
            try {
              ((ClipboardManager)OfferDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setText(OfferDetailActivity.this.offer.be);
              Toast.makeText(OfferDetailActivity.this, y.getString("toast.giftcard.clipboard"), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
              Toast.makeText(OfferDetailActivity.this, y.getString("toast.giftcard.fail.copy"), Toast.LENGTH_SHORT).show();
            }
          }
        });
        Toast.makeText(this, y.getString("toast.giftcard.awarded"), Toast.LENGTH_SHORT).show();
        rootLayout.addView(giftCardLayout);
      }
      TextView descriptionLabel = new TextView(this);
      LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      labelParams.bottomMargin = L.f(4);
      descriptionLabel.setLayoutParams(labelParams);
      descriptionLabel.setTypeface(Typeface.DEFAULT_BOLD);
      descriptionLabel.setText(y.getString("OfferDetailActivity.text_description"));
      rootLayout.addView(descriptionLabel);
      // INVISIBLE rather than GONE keeps the label's space when v.e(description) is true.
      if (v.e(this.offer.description)) descriptionLabel.setVisibility(View.INVISIBLE);
      ScrollView scrollView = new ScrollView(this);
      scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      TextView descriptionView = new TextView(this);
      descriptionView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
      descriptionView.setText(this.offer.description);
      scrollView.addView(descriptionView);
      rootLayout.addView(scrollView);
      setContentView(rootLayout);
      // Tips appear only when status is not 1. Type 0 picks the tip by offer.bj, type 1 always
      // gets the finish tip, type 3 gets it unless status is 0, and other types get none. For
      // example, a type 3 offer with status -1 shows the finish tip.
      if (this.offer.status != 1) {
        if (this.offer.type == 0) {
          if (this.offer.bj == 0)
            Toast.makeText(this, v.format(y.getString("OfferDetailActivity.tip_remember_launch"), new Object[] { this.offer.currency }), Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, v.format(y.getString("OfferDetailActivity.tip_paid_credit"), new Object[] { this.offer.currency }), Toast.LENGTH_SHORT).show();
        }
        else if ((this.offer.type == 1) || ((this.offer.type == 3) && (this.offer.status != 0)))
          Toast.makeText(this, v.format(y.getString("OfferDetailActivity.tip_remember_finish"), new Object[] { this.offer.currency }), Toast.LENGTH_SHORT).show();
      }
      // Both calls pass "offer_click"; the second also passes "onclick" and the title and
      // description joined by " : ".
      C.a("offer_click");
      C.a("offer_click", "onclick", this.offer.bd + " : " + this.offer.description, 0);
    }
  }

  /**
   * The activity caches each managed dialog by id, so each title and message is fixed from offer
   * at the first showDialog.
   */
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
      case 0:
        // Dialog 0 has only an OK button; dialog 1 adds accept and cancel. Both send their
        // positive click to onClick(DialogInterface, int).
        dialog = new AlertDialog.Builder(this).setMessage(this.offer.type == 0 ? y.getString("OfferDetailActivity.tip_opening_app_2nd") : y.getString("OfferDetailActivity.tip_opening_offer_2nd")).setTitle(this.offer.type == 0 ? y.getString("OfferDetailActivity.tip_opening_app") : y.getString("OfferDetailActivity.tip_opening_offer")).setPositiveButton(y.getString("OfferDetailActivity.btn_ok"), this).create();
        break;
      case 1:
        dialog = new AlertDialog.Builder(this).setMessage(v.format(y.getString("OfferDetailActivity.tip_paid_credit"), new Object[] { this.offer.currency })).setTitle(y.getString("OfferDetailActivity.alert_title_continue")).setPositiveButton(y.getString("OfferDetailActivity.btn_accept"), this).setNegativeButton(y.getString("OfferDetailActivity.btn_cancel"), null).create();
        break;
      case 2:
        // Dialog 2 has no buttons; a(q, Object) dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.offer.type == 0 ? y.getString("OfferDetailActivity.tip_opening_app") : y.getString("OfferDetailActivity.tip_opening_offer"));
        progressDialog.setMessage(this.offer.type == 0 ? y.getString("OfferDetailActivity.tip_opening_app_2nd") : y.getString("OfferDetailActivity.tip_opening_offer_2nd"));
        dialog = progressDialog;
        break;
      default:
        // Any other id returns null after passing the id to d.a.
        d.a(null, "unknown dialog id %d", new Object[] { Integer.valueOf(id) });
    }
    return dialog;
  }
}

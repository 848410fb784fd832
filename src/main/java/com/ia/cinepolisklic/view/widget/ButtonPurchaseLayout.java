/*
 * Inflates a single purchase button, labels and styles it from a ResponsePrice, and on click
 * either reports the price to a PricesListener or signals that no user is logged in. Every
 * constructor runs init, so the button and user repository exist before any setter. setButton must
 * be called before the button is shown or clicked, and a listener must be set before the first
 * click.
 */
package com.ia.cinepolisklic.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;

public class ButtonPurchaseLayout extends LinearLayout {

    /**
     * Style keys for setBackgroundButton. setButton only picks COMPRA and RENTA_CLUB_CINEPOLIS;
     * the RENTA and COMPRA_CLUB_CINEPOLIS cases leave the inflated look unchanged.
     */
    private static final int RENTA = 0;
    private static final int COMPRA = 1;
    private static final int RENTA_CLUB_CINEPOLIS = 2;
    private static final int COMPRA_CLUB_CINEPOLIS = 3;

    private UserLocalRepository mUserLocalRepository;
    private ResponsePrice mPriceResponse;
    private PricesListener mPricesListener;
    Button mButton;

    public ButtonPurchaseLayout(Context context) {
        super(context);
        init();
    }

    public ButtonPurchaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonPurchaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.layout_button_purchase, this);
        setOrientation(HORIZONTAL);

        mButton = (Button) findViewById(R.id.button);
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());
    }

    public void setButton(final ResponsePrice priceResponse){
        mPriceResponse = priceResponse;
        mButton.setText(mPriceResponse.getButtonLabel());

        // The three checks cover lower, upper and capitalized spellings. Points are tested first,
        // so a label with both a points word and "$" gets the club style. A label with neither
        // keeps the button's current style, including one set by an earlier setButton call.
        if (mPriceResponse.getButtonLabel().contains("puntos") ||
            mPriceResponse.getButtonLabel().contains("puntos".toUpperCase()) ||
            mPriceResponse.getButtonLabel().contains("Puntos")){
            setBackgroundButton(mButton, RENTA_CLUB_CINEPOLIS);
        } else if (mPriceResponse.getButtonLabel().contains("$")){
            setBackgroundButton(mButton, COMPRA);
        }

        mButton.setOnClickListener(v -> {
            if (mUserLocalRepository.isUserLogged()) {
                // The button text is read at click time, and an app-wide HD flag is set before the
                // listener receives the ppv, label and price.
                if (mButton.getText().toString().contains("HD")) {
                    ((KlicApplication) getContext().getApplicationContext()).setHd(true);
                } else {
                    ((KlicApplication) getContext().getApplicationContext()).setHd(false);
                }

                mPricesListener.clickButton(mPriceResponse.getPpv(), mPriceResponse.getButtonLabel(), mPriceResponse.getPrice());
            } else {
                mPricesListener.onNotUserLogged();
            }
        });
    }

    public void setPricesListener(PricesListener listener){
        this.mPricesListener = listener;
    }

    private void setBackgroundButton(Button button, int type){
        switch (type){
            case RENTA:

                break;
            case COMPRA:
                button.setBackground(getContext().getResources().getDrawable(R.drawable.background_footer_button));
                button.setTextColor(getContext().getResources().getColor(R.color.black));
                break;
            case RENTA_CLUB_CINEPOLIS:
                button.setBackground(getContext().getResources().getDrawable(R.drawable.background_shape_button));
                button.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_club_cinepolis, 0);
                button.setTextColor(getContext().getResources().getColor(R.color.yellow));
                break;
            case COMPRA_CLUB_CINEPOLIS:

                break;
        }
    }

    /**
     * clickButton receives ppv, label and price; onNotUserLogged is called instead when no user is
     * logged in.
     */
    public interface PricesListener{
        void clickButton(String TVT, String rentType, String rentPrice);
        void onNotUserLogged();
    }
}

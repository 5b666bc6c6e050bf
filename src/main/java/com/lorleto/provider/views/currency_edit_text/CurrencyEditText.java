package com.lorleto.provider.views.currency_edit_text;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

/**
 * Price field. The digits typed are read as minor units of the locale's currency and shown as an
 * amount with that locale's grouping, without a currency symbol: "15000" shows as "150.00".
 */
public class CurrencyEditText extends AppCompatEditText {

    /**
     * Told when the user changes the price.
     */
    public interface OnPriceChangeListener {
        void onPriceChange();
    }

    private DecimalFormat format;
    private int fractionDigits;

    // set while the field reformats its own text
    private boolean formatting;
    // set while the text is changed through setText rather than typed
    private boolean settingText;

    private OnPriceChangeListener priceChangeListener;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLocale(Locale.US);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                boolean typed = !settingText;
                reformat();
                if (typed && priceChangeListener != null) {
                    priceChangeListener.onPriceChange();
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        settingText = true;
        super.setText(text, type);
        settingText = false;
    }

    /**
     * Takes the grouping, decimal separator and fraction digits from the locale and its currency,
     * then shows the current text in that form.
     */
    public void setLocale(Locale locale) {
        BigDecimal amount = parseAmount(getText().toString());
        applyLocale(locale);
        formatting = true;
        setText(amount == null ? "" : format.format(amount));
        setSelection(length());
        formatting = false;
    }

    public void setOnPriceDidChangeListener(OnPriceChangeListener listener) {
        this.priceChangeListener = listener;
    }

    /**
     * The amount as shown, e.g. "1,250.00"; empty when the field is empty.
     */
    public String getCurrencyText() throws ParseException {
        String text = getText().toString();
        if (text.isEmpty()) {
            return "";
        }
        return format.format(format.parse(text));
    }

    public double getCurrencyDouble() throws ParseException {
        return format.parse(getText().toString()).doubleValue();
    }

    private void applyLocale(Locale locale) {
        try {
            fractionDigits = Math.max(0, Currency.getInstance(locale).getDefaultFractionDigits());
        } catch (IllegalArgumentException e) {
            // the locale names no country, so no currency
            fractionDigits = 2;
        }
        format = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        format.setParseBigDecimal(true);
    }

    /**
     * Shows all digits of the text as minor units in the current format.
     */
    private void reformat() {
        String digits = getText().toString().replaceAll("[^0-9]", "");
        String formatted = digits.isEmpty()
                ? ""
                : format.format(new BigDecimal(new BigInteger(digits), fractionDigits));
        if (!formatted.equals(getText().toString())) {
            formatting = true;
            setText(formatted);
            setSelection(formatted.length());
            formatting = false;
        }
    }

    private BigDecimal parseAmount(String text) {
        try {
            return text.isEmpty() ? null : (BigDecimal) format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

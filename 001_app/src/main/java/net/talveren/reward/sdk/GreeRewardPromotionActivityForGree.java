/*
 * Builds the promotion screen's whole view tree in code and hands it back as the activity's
 * content. A vertical PromotionLayout holds a fixed-height title bar on top and a FrameLayout
 * below it that fills the rest. The title bar has a gradient background, a centred logo and a
 * square button whose image changes with its pressed or focused state. The FrameLayout stacks a
 * JavaScript-enabled WebView under a centred spinner. The bar, WebView and spinner are stored in
 * fields on the layout, and the button's listener receives the same layout object, so other code
 * reaches these views through it rather than by searching the tree.
 */
package net.talveren.reward.sdk;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.ads.Base64Images;
import app.ads.ChromeClient;

/**
 * Subclass whose only change is building the content view; everything else comes from
 * GreeRewardPromotionActivity.
 */
public class GreeRewardPromotionActivityForGree extends GreeRewardPromotionActivity {
    /**
     * Creates every view on each call and keeps no state in the activity. All views are attached
     * to promotionLayout before it is returned, so the caller gets a complete tree. The numeric
     * layout arguments are Android constants: -1 is MATCH_PARENT, -2 is WRAP_CONTENT, and an
     * orientation of 1 is VERTICAL.
     */
    @Override
    public final ContentContainer createContentView() {
        PromotionLayout promotionLayout = new PromotionLayout(this);
        promotionLayout.setOrientation(1);
        // Sizes are given in dp and turned into pixels with this scale, so the bar has the same
        // physical size on every screen.
        float density = getResources().getDisplayMetrics().density;
        // Fills the parent in both directions, so the title bar and the web area share the full
        // window.
        promotionLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        // Converts 44 dp to pixels, rounding to the nearest whole pixel: adding 0.5 before the int
        // cast, which truncates, rounds the positive result. At density 2.0 this gives 88.5, which
        // becomes 88. The value sets both the bar height and the button's width and height, so the
        // button is a square exactly as tall as the bar.
        int i = (int) ((density * 44.0f) + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, i);
        // Reused below for the WebView inside the FrameLayout and for the FrameLayout inside the
        // vertical layout.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
        promotionLayout.titleBar = new RelativeLayout(this);
        // Three colour stops spread evenly from top to bottom of the bar.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-16727569, -16734232, -16736795});
        promotionLayout.titleBar.setBackgroundDrawable(gradientDrawable);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(i, i);
        // Rule 11 is ALIGN_PARENT_RIGHT and rule 15 is CENTER_VERTICAL, so the square button sits
        // against the bar's right edge.
        layoutParams3.addRule(11, 1);
        layoutParams3.addRule(15, 1);
        // Logo box of 100 × 28 dp, rounded the same way as the bar height. At density 1.5 this
        // gives 150 × 42 px.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) ((100.0f * density) + 0.5f), (int) ((density * 28.0f) + 0.5f));
        // Rule 14 is CENTER_HORIZONTAL; together with CENTER_VERTICAL it centres the logo in the
        // bar, independent of the button.
        layoutParams4.addRule(14, 1);
        layoutParams4.addRule(15, 1);
        // The returned ImageView is itself added to the bar, unlike the three button images below.
        ImageView logoImage = Base64Images.createImage(this, "iVBORw0KGgoAAAANSUhEUgAAAMgAAAA4CAYAAAC4yreHAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA7JpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wUmlnaHRzPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvcmlnaHRzLyIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcFJpZ2h0czpNYXJrZWQ9IkZhbHNlIiB4bXBNTTpPcmlnaW5hbERvY3VtZW50SUQ9InhtcC5kaWQ6RjhCMTIwMEVDODIwNjgxMThGNjJCNTVDOTRCNUYxQ0EiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NTRFMDc2RUY2NjhGMTFFMTgzMkY5NjBBQjg0QzIxQjkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NTRFMDc2RUU2NjhGMTFFMTgzMkY5NjBBQjg0QzIxQjkiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNSBNYWNpbnRvc2giPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo1MEE5OUM5QjJFMjA2ODExQTlEQjhEQTg0MEM4M0ZFNyIgc3RSZWY6ZG9jdW1lbnRJRD0idXVpZDo2RjhERTRFNTA1NUFFMDExQTI4N0E0NTg2ODhFQzgxNCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Podve8wAAAuDSURBVHja7F19TBzHFR++P8zHUkxyxDgcGMeUBHM4bgN2a+6cOopr14bWrtTmw1ya/tFGDhCpUWvXcKRNqyqRIUqlSq0UrlXVSi0t4EDVVo457FSpqhrOctoSKYbDaUzaQnzYyHyzfe+YM8eye7e7t3fswvyk0cHu7bw3M+83773Z2b0YnucJAwODOGJZFzAwMIIwMDCCMDAwgjAwRBHxWlcY851OLapxQMmH0gDFy4aJQQ74H1avew9ihTIMpQlKLf3bwYaeYd14EJUwQ2mjBCGOzxWTfC6VNHRf5bzTc0iWE1DsMEO4Iuy5GBh0RRCOeot6n/so3Ezaju0i5qxU38nqB3PJa3+5RhznB5FAvUACFyWKZ431tlDdA+Fm4eD6Q4zWNwoVzOQYQrWgoSEhkBhIEDF4bt4h9vZ+4hoa8x9qhdIMRPFGyYNYqBez0r+lgPogibugdDLCGD8HWQuCWCkxLFxyAmmCcKp+7zZZdSNBkChIGGp8DdApTi0IIta5UKeVejjrCrbkZhIuJWGl+7gxQSAcFFbhpET2yOg3lNGrUn0P9WB9SEwlHhbkOmgbtYYL9LBp3M5QYxhj5BDLHJB8k9qH7ycth0sJkkR2Bg8eZvjFx0grhF3N5wcxP2mDDq8jS6tdLg1JztGcqNpPiBOgL8rHvyXdBxAESdz1z1HS+Y9R/B/bWgv1rfJ4EehbM9W3BeQ56eTBPJgBPAhHcww0ZA6N7Oyh0qCGJgdojC90XyXO/usrZms6myrG4g+WPEjsqU4MoTrQ4FDXxv3FkqFfKKBuL7016Pd4OMPXgBxR/V5/Z6j+ZGVhiyr3AfW7RyfIxeEx0gnkDPCwNpDnDnbtb69+6DpeuqVKa8O6/KHX+/AWLkvLdoa0vRiiuQeJ9DIvWt0Aeg7IM7g3jpWTC8/uBXJkoEMMq3DJ8QTr6z9p9RtwLZXlEEmg5ThoPzl6wauZf//kp326WguzVetYu2srGfrWAZgQHkJPaVnSjydaF3NWCqkuMfnkoDzsF5CHfdALbeKCX09IJHRam6I9IkUQC40zO9DYmh4t9hly7a77tRcEnggNGY0CSUjDuAF/eCS7I051+VbKoD4Oda0uydVMR8yxLnx9L3ls+z0vRyMswH4eevEA9g1H8z0GHRGkhRqoFY0Mja3p0R2Kcg21RrEkqxhlmWmY1EtjcznoQINCQ/YvM2tN5D/aK09Ha2Cxv7Et8FlLyR9VQHjlXg8EiUSSXo/GgO5ebewejlEgGU9AaPNCz7sYj1spQULlJQ4ghYUaVNDUh+Y6fWR5Sdca4DWrQniuBiXtmZydn09LjH9bhrfmpPrj7OGHyDPtA6hTK/MHOiAIEqOOLtuu1aNY+eABfgc5RN/QGHnj8nXTLwc+CMorXEDA72eCQfHSxGig5BDCFfDZKlyUCPieXeL6gCxoJQb/NzkJM7FNzgIfEVmORpwAz3r20rWDfBCC8DITbK0QCXlxp7qMsRerbs823eRsVQWbyae2cKZQHg/CMs5iypSqxw2lAIpTplwvFAe9xkWPtSq4Xk1BOTYonWLnj5feV7juc3QD5SCGQlZKQv3zewqlTmMcbSPq7oh76bV2paFVGLCLHfxMfjZHGPSSgxjqGfdqIEcmLhmL6O0JgxyBcKrvO8XTo5eGKysIkZ4UFy9dD6+F3DBthNet3Wx0D3I0iPewEwPupbpwbWx1fB4bM898gU48iN7mgWD6PGHJq5JIzJ1Ew60rcvXkw+zP+NPn6t96dg8nvCY7NXGMj6DcaLfT4CGWcbB/W06BxKnXDDXLnT7nXzlrwudohMjZlHRNSX3zi3w81GlVqIZn/uUjHjX6q5TnBXlu4xHEOCmIxWLKWKXvzam5YUjcFXV8/HfPmQndhCnLkL5/xCmn72bmF5PBcBwh6sN7L757IXUQLpqRIIJ6kuJi25WkIFNzC2lE+Y7bZt/qnQobUSlvaeWOeZCIgSsT2TA5env6claK4rv+SJAm2QMrM3GfXVhMllMv3hDEXKpx/w7RmZYsPZsiv2OgPlwiV4KZhQXVK2Vq5M0vLqYZNAcxRhby7artRWK6ukcnrnzyHmV9/6Qlz1T4iU2yvntrZs7ES0ThwuP5XIqU0d/FvoJsUpab4TMyib5vDrbYwIvI3Qn1nf9apaI+aH/3hkXe2Gsjr//GRFE0bG3DehBTepIoCz6emp1UWtfuPM70XEWB3IE1ya0XdwSc2f9AOM1ET8W2mLAcRLk+MONOip27NT2fprgNSpbxgy3jaNt3SA67proHQWZSglemA9FE3qb4uMlo2NqGvQ/yRFne+2LHr3unipTW9cDmtI901DQPlBpZ5NAQB4pyorp7d0dO2vvG9CDGgWhcPjW3sE+Fcaw5QfqGx0nb5evDzmPlheHWJXMXsRgxoynPbUiC6C1Jl9Im4cyb7tnvHV51vDA7tQDOmeGcR6FxNK86ePPOI+as1MdDJcXLkcfK46O3Z6Zz05N+JCIP37BiXpnoppO3Rz5G3VtA94Zwxuy9scnJXfdl2iI1HtGUx0KsMID3PITHjhT7cmilb/lAgjiEpee9//4pHP1Gb09Pi9UrFj7hKlb7V3fjn/WJZ7prWXqtV4IYaCt0VnJCn/C7ZaYMfKtjLRiZRcfbu/EmWbOY7q8efBCb1iJbf0LYdnfmQSTRJXbwjG07frQlNnbreZu4QywOf76ygDxdvpUzgP4b04MYaWIBA+pc5MmE8JqnyrfibOx78QQaWTiyI/HdgFIDxSs8/srBEr/+LXocDwM5EPbAVEyM+I20n33R4n9VT29SY7dZp+p7pPIRqn8t6M7yEX0RRF9z1jcr8kMsB/JAEN4rvK7MlE7+/EzF3fdZgaE5knwhizy5SKpLI+NfikIbO6E4xfRHT4JeBHSxrJ93X0XXh8Rv9BkiqbHHO/PSIVyiXfX+KEx6kSTHf/V3bsQ7hStbdfB93PiHbzXxwHUuWgfG+v63i+DnUfwcuzMbrWbgsq5VuPT7dHkeueQZ534x8O8O0LEc9JX1ANiduYU0+H647891g7yGKMpD2PRPEJ6UU2Oz6iD8aEhq6nHJIEnrTPOho2I6l92bQf72jc+SH//VQ15/Z5jzv2+XXidZJ240PFlhVvZ0qfonUdHw8e75gPDEK4+XkCujt8xXPrrVBnXVSDr8ACwu8vGajJ/MdmomzwgeBAzS96KD6eZD1ZQo0Y7f0VjwgafW5KYer4KxROPpJSI/b4BPHZ62bifPgcG/+a//kIsj42Tk5hS56Bm/G/PvNC3tqMWdqV8ovtfnfcRsJDY2Zl7uViyFwQP2O3rCJqHuv/nKbvLITy5Vw9jUw7i0hpJRip7TXhHWIHzgnSqS204t5BkuxALj7ITBwNlb7B1RkYITjQRke1QSyyZFEj8RnoKwBYtalOSkD0aw/Q6y9ACVVe8nflqzk3z515dboG9cMC5B8zJs5z5zdliK9N+YkP3MgBbyDLmKhTM4FBy0cqLo7R7K4100bpBlV0kOIUki9ms8CXExYxEe0xoiss8MdwicrPRtye+FPmL3R2Qiqj+gAzOXlYZdFg3DKd8bD2HQw6oIdBMe0jpEROL+nCw9nyEW+lnJ6sdOXSoTT9S9Q+JcOVl5g9FBIvQDOhK6i7VTm/A+McFwP38g9CguKDBAvF1saVVhweXZguUlTi0yylXLpwVUV7dKHb1Uvxpal0ODdhOZS7+tEufAOHmOLfXq0IMEYsrx+RU/4KlwZrITwfbqFMcfwtIb9An1FTNZXkoN9oMzfWT5J9HWxRvOjQAc//XyG4VCw0SDayOhl/k8lBguqQ5i2NgwxMurVTDfA8VG41WPRJ6By5cFJMovc2Ng0NNeLBclQeBbOJz0mIMNFcNaQI9bTRx0pcfMYniGtYbmOQgDAwuxGBgYQRgYGBhBGBgYQRgYGEEYGDTH/wUYANMJGjSAHclOAAAAAElFTkSuQmCC");
        promotionLayout.titleBar.addView(logoImage, layoutParams4);
        ImageButton imageButton = new ImageButton(this);
        // The listener is given the layout, so a click can reach the bar, WebView and spinner
        // through its fields.
        imageButton.setOnClickListener(new TitleBarButtonListener(promotionLayout));
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clears the ImageButton's default padding. The look comes only from the state-list
        // background set below, since no foreground image is assigned.
        imageButton.setPadding(0, 0, 0, 0);
        // Only the drawables of these three ImageViews are used. The views themselves are never
        // added to the layout.
        ImageView buttonImage = Base64Images.createImage(this, "iVBORw0KGgoAAAANSUhEUgAAAFgAAABYCAYAAABxlTA0AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABCBJREFUeNrs289r01AAB/CX9KcOXFRkTrZZ8dcUrGlFQTyJBxVEu+lOsq3R/QPeJooeFTxMr26z1ZuiaxH1InoX0da/wKF4EBHqQV3n1vhemsa0c1vSdslb+v1C0t8v5NPH63svr4KqqgRZuYggADCAEQADGMAIgAEMYATAAEYADGAAIwAGMIARAAMYwAiAAYwAGMAejd+NgwqC8O/BaCZB9zLdpumWJTf7Ck05yGhGontWdoRueVputvKSk4ttBDdW9mjAoxmGmtJxK2G4lyhGukHcJN2P0U0yPZunm0LLzjt5zm42ERru6d4OcvXoLjIodxEpHJC058tAjeCmWFnD8R5y/VgvObO3k+hfZMrxs2TfptMbaxait1+pb6a/qTPFWWP7+uOnOvjwrUpfV+tCZp+hnx1+9E79/quolkolY8t9Kajyndes3IST5+pWDZbHE1ES3byu6kla68hE334yGOsitmuyXnOH493k3tmYVlbVAbe0k9RAnNQ0Sd5sIrLnDxZqcc2Z6JMpcrd15BrcRb/VznbyInm44Hng4zs3Scu9h9XkISvIFnErObm7Q/I8sN4lIw0jm3AnLeDaOfaq7qbRHzRWiz6yZtfcJxaqd6TyykjmA3mQ+0z0blZ6MdyqkgTzY6PvzZqHbfqtt/vBv2eKGpAVYHZnZMqErHfzNNz+mPFGC8AKvU23xkCD1WSGLAgpK8BsNzKVryCTIdbm9svELLkUMD2OIlJcp0dyrgyVKwmHQ2naXBCrA4DJftnwM+5bi4HreGVyswab2uRyc7FMDa5+bHrX0jVYEUUxXTu4aqnZtHAomDa1rc3MAlynw8105Qogu47LFTBLqHnIio8DXO6ANeRgw8iKz8cHLpfAGvK1Z9rgwm4uPMkR35WnXJ0Lf8D6CK2BEhqbT/Y0sI7LpivZPITdsMkeNrrjCVnkE7f+Kdsycg83yCJXuHJ9NZdnZNFruAbyOT6QRV5wx5uIa/zacYAsrkJcxU4/2W1kdyZ7Lme1CXeKK5lxLUz2KIGAXxtE/JmbSwpad87adKXyOEfuv/+kTbirNxIFr9fgBMO9m4ja+Ihq4LIE/Oy+YLkmpwfiJHmgp7Lax9tNxFZpTeTWiT22moVgILBg+Ov3+2wNq8dO7SOR9Wsjngd+PnSo0F6zbsEubj3IbK3Ey4tHvH/ZfvuGNskybjCw7MSN32cdecfGtpa4bJ9vFm4dyHknT9TNq8o5elf+/1VloujTlrYzP1/Sun+LXFXO09tYq1wyUmprk1per1A3Los+F8zKLtSUnScrc1mKzxpcyUxxtmoBdjgUbMqPUKlUqlqALYpi6yzAbqXgPxoABjACYAADGAEwgAGMABjACIABDGAEwAAGMAJgAAMYBAAGMAJgAAMYATCAAYw0O38FGABt8x2Kk8RLxQAAAABJRU5ErkJggg==");
        ImageView focusedButtonImage = Base64Images.createImage(this, "iVBORw0KGgoAAAANSUhEUgAAAFgAAABYCAIAAAD+96djAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABMRJREFUeNrsmt9TE1cUx4+E/DJgCBWC/JCSMLQPscl0GgzO1BnHV/lh+wIPglrxQaczbZ/6V1Rn+uA4AvJjOvat/njog7RPDiCCwwbflB9LoRKYJlIJiJam52ZDQNCbTczdss65k9lJdveePfvJ93vuvZvsge9/AWoAOYRAabkQixEFUgSBeIM1gKxBini9WBIEsgZZgxRBNYKsQSCoRpAiaPVJiiAQVCxpQkXWIGuQIggETahIEbupWIptTZ5yX5ljOrx889Hcs9WXGUQosJqaPGUfFuaNzUVuPprV36jhK3VcbwngVvl4afXlt7cedj+YTCvIab/rUuOnyEL5OPZn5MyNIdxmPVsDBL4UBOLX88dQC8mPFqMB1TEdjkpzam+jze/qbglgx+SeknxroHL/1YEnuqkRjZ5yb6kDC/G21/XmQJu/Sh2FKjx5ZwQMi8FFgIiJePnKCt52aIMFr7tCIYPgGb9EKWJ6cYlzNM7CxXFEnEKGwTNVhBBBwK17I8+iKylYfOba2RF38ilgWAye9YSxWJ4UoYgX0efzM1ONdT5+HZEjy9KWIQC10NVcx4984cef7j+NgiUv66PGF0K8YbRIo8Py/GIqFhVyJKqwUEPh7A/dPb8Pw4EayMmyqYVNqAy54HT33B1A2XV9d5pzYteGEboS1ZFL4e4glH7EgutpGV7gxA1LHaCTy6IzzoKfx1dJCixs9nM2wOGTIK6hk00WSRqTF/7iewRUUrA79brWUFJntxFLoQsehX6xFJRi2SSchcUW14Ukh9LWxQaFGqEUNFHEVl30D8ZYvWhTTaGnVxMK4mvE1mbOY2NqUK0uEhQOaEEBtH54ay9OvFF5TUahWJsMURFNoGFr/fyTzvYTqtavdT55BSQBjx7+1xqhUPC7Oprr1H+/HWyiGetN81lOpiC0enjbWutWbiytXvEu0Ds8ITq9HK20oFDIpGFH7P4+WENxxLuUPA08InzUOOV3X2s+wr/Gucu97G6/aeWcowTpezChS0WcYo44Aqko9PUPJr55LgsllCAWBqhtEEihRQ2FISiphrzCYDCIa7OGgJdzfoOnQg4vB+fCIkA0ClmCW0132o9bcg0pKPwWp7CvCMw2nHcyFqEULI66nR2Dj1/8s66PUaPeU2G3mjhPCV+joDR8U1KNO/EQpyOGxeC6qRGVhTbO0fYEBfcmhSQLiLFDWB3fXi/4wXfXhCo4/RTAy6PgdEN+0RuuznYCnwULnu20RVnj9sBDafIP2PFD1SaFbVrYpgunG0/Dk3dGwLAYXESxrBdCYn19eGS09uMqp2OfsmMpuvr1lZ/jFFw8Cok1+14wmoPj4/JC+OihGrPJmNDC1Gz75b5QbC+YLNnNdw9cvCZqFjEzDmsr9QGvt6ocx8XbQxKyUEUh2f5ehNCk3WbFcaSy+ANpavbOkMQYHTyU9WRFglhbgdAE2yZcaICiyjQoJFksyvDv+qZS0Fa41dPq02SFCg9EI4yF0Qw2B2OR7uXy97OOGOTVGrt/W/x/BgJyFr/owtRtjncr6AaG4/1Yhu/+Rn843awRBIGsQdYgRVCNIGuQNQgEWYOKJVmDrEGKoBpB1iBrEAiyBhVLsgZZgxRBNYKsoYv2nwADALL0lpIwClLQAAAAAElFTkSuQmCC");
        ImageView pressedButtonImage = Base64Images.createImage(this, "iVBORw0KGgoAAAANSUhEUgAAAFgAAABYCAIAAAD+96djAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABMRJREFUeNrsmt9TE1cUx4+E/DJgCBWC/JCSMLQPscl0GgzO1BnHV/lh+wIPglrxQaczbZ/6V1Rn+uA4AvJjOvat/njog7RPDiCCwwbflB9LoRKYJlIJiJam52ZDQNCbTczdss65k9lJdveePfvJ93vuvZvsge9/AWoAOYRAabkQixEFUgSBeIM1gKxBini9WBIEsgZZgxRBNYKsQSCoRpAiaPVJiiAQVCxpQkXWIGuQIggETahIEbupWIptTZ5yX5ljOrx889Hcs9WXGUQosJqaPGUfFuaNzUVuPprV36jhK3VcbwngVvl4afXlt7cedj+YTCvIab/rUuOnyEL5OPZn5MyNIdxmPVsDBL4UBOLX88dQC8mPFqMB1TEdjkpzam+jze/qbglgx+SeknxroHL/1YEnuqkRjZ5yb6kDC/G21/XmQJu/Sh2FKjx5ZwQMi8FFgIiJePnKCt52aIMFr7tCIYPgGb9EKWJ6cYlzNM7CxXFEnEKGwTNVhBBBwK17I8+iKylYfOba2RF38ilgWAye9YSxWJ4UoYgX0efzM1ONdT5+HZEjy9KWIQC10NVcx4984cef7j+NgiUv66PGF0K8YbRIo8Py/GIqFhVyJKqwUEPh7A/dPb8Pw4EayMmyqYVNqAy54HT33B1A2XV9d5pzYteGEboS1ZFL4e4glH7EgutpGV7gxA1LHaCTy6IzzoKfx1dJCixs9nM2wOGTIK6hk00WSRqTF/7iewRUUrA79brWUFJntxFLoQsehX6xFJRi2SSchcUW14Ukh9LWxQaFGqEUNFHEVl30D8ZYvWhTTaGnVxMK4mvE1mbOY2NqUK0uEhQOaEEBtH54ay9OvFF5TUahWJsMURFNoGFr/fyTzvYTqtavdT55BSQBjx7+1xqhUPC7Oprr1H+/HWyiGetN81lOpiC0enjbWutWbiytXvEu0Ds8ITq9HK20oFDIpGFH7P4+WENxxLuUPA08InzUOOV3X2s+wr/Gucu97G6/aeWcowTpezChS0WcYo44Aqko9PUPJr55LgsllCAWBqhtEEihRQ2FISiphrzCYDCIa7OGgJdzfoOnQg4vB+fCIkA0ClmCW0132o9bcg0pKPwWp7CvCMw2nHcyFqEULI66nR2Dj1/8s66PUaPeU2G3mjhPCV+joDR8U1KNO/EQpyOGxeC6qRGVhTbO0fYEBfcmhSQLiLFDWB3fXi/4wXfXhCo4/RTAy6PgdEN+0RuuznYCnwULnu20RVnj9sBDafIP2PFD1SaFbVrYpgunG0/Dk3dGwLAYXESxrBdCYn19eGS09uMqp2OfsmMpuvr1lZ/jFFw8Cok1+14wmoPj4/JC+OihGrPJmNDC1Gz75b5QbC+YLNnNdw9cvCZqFjEzDmsr9QGvt6ocx8XbQxKyUEUh2f5ehNCk3WbFcaSy+ANpavbOkMQYHTyU9WRFglhbgdAE2yZcaICiyjQoJFksyvDv+qZS0Fa41dPq02SFCg9EI4yF0Qw2B2OR7uXy97OOGOTVGrt/W/x/BgJyFr/owtRtjncr6AaG4/1Yhu/+Rn843awRBIGsQdYgRVCNIGuQNQgEWYOKJVmDrEGKoBpB1iBrEAiyBhVLsgZZgxRBNYKsoYv2nwADALL0lpIwClLQAAAAAElFTkSuQmCC");
        // Button background per state: pressed, focused, default
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable drawable = buttonImage.getDrawable();
        Drawable drawable2 = focusedButtonImage.getDrawable();
        Drawable drawable3 = pressedButtonImage.getDrawable();
        // StateListDrawable uses the first entry whose state set matches. Pressed (16842919) is
        // added before focused (16842908), so a button that is both focused and pressed shows the
        // pressed image.
        stateListDrawable.addState(new int[]{16842919}, drawable3);
        stateListDrawable.addState(new int[]{16842908}, drawable2);
        // The empty state set matches every state, so this default must be added last. Placed
        // earlier, it would hide the pressed and focused entries.
        stateListDrawable.addState(new int[0], drawable);
        imageButton.setBackgroundDrawable(stateListDrawable);
        promotionLayout.titleBar.addView(imageButton, layoutParams3);
        // Added first, so in the vertical layout the bar is on top with the 44 dp height from
        // layoutParams.
        promotionLayout.addView(promotionLayout.titleBar, layoutParams);
        promotionLayout.webView = new WebView(this);
        // No URL is loaded here, so the WebView starts empty until other code loads a page into
        // it.
        promotionLayout.webView.setWebChromeClient(new ChromeClient());
        promotionLayout.webView.getSettings().setJavaScriptEnabled(true);
        // FrameLayout draws its children in the order they are added. The spinner, added second,
        // is drawn on top of the WebView.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(promotionLayout.webView, layoutParams2);
        // The default progress bar style draws an indeterminate spinner. Keeping it in a field
        // lets other code show or hide it while the page loads.
        promotionLayout.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-2, -2);
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16), so the wrap-content
        // spinner sits in the middle of the web area.
        layoutParams5.gravity = 17;
        frameLayout.addView(promotionLayout.progressBar, layoutParams5);
        // A MATCH_PARENT height placed after the fixed-height bar in a vertical LinearLayout takes
        // the remaining height. The web area therefore fills the screen below the bar.
        promotionLayout.addView(frameLayout, layoutParams2);
        // Returned as a ContentContainer, which PromotionLayout must be for this override to
        // compile.
        return promotionLayout;
    }
}

/*
 * Shows a launch screen with one randomly chosen quote, then after a fixed delay opens
 * MainActivity and closes itself. onCreate inflates the layout by hand so it can attach a one-time
 * pre-draw listener that pushes the leaves image down by whatever screen height the layout leaves
 * unfilled. If that setup throws, the error is logged and the activity inflates the layout itself,
 * without the margin adjustment. A default shared preference decides whether the quote card is
 * shown.
 */
package org.ralnerel.mangareader.feature.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.ralnerel.mangareader.R;
import org.ralnerel.mangareader.core.activities.BaseAppActivity;
import org.ralnerel.mangareader.utils.FileLogger;

public class SplashActivity extends BaseAppActivity {

    /**
     * Each entry becomes the whole card text, and embedded newlines break it onto several lines;
     * there are 22 entries, so the random index below falls in 0..21.
     */
    public final String[] quotes = new String[]{
            " \" لقد كان لديك يوم سيء في حياتك . لا بأس فأنا معتاد على ذلك , لقد تقبل ذلك بلا مبالاة , هذا أكثر إيلاما \" تشون يون وون"
            ," \" النظام لن يقوم بجعلي أقوى بل إنه يريدني أن أكون قويا , من الجيد أن الأمر واضح , النظام يستغلني و أنا أستغل النظام  \" . سونغ جين وو"
            ,"\" انا فظيع في الدراسة لكن الدراسة ليست كل شيء في الحياة \" . جايمين يون"
            ,"\"الشجاعة هي عندما تكون ضعيفا و لا تريد الإنسحاب , إذا لم تكن لديك الشجاعة في قلبك فلن ينقذك أحد\" .جومونريونغ "
            ,"\"أنت جبان لم يستطع حتى أن يلكم و لو لكمة واحدة لهذا أبرحت ضربا\" . جومونريونغ "
            ,"\" لا شيء دائم في هذا العالم \" . جين  "
            ,"\" أعتقد أن هناك أوقات يتوجب عليك فيها الإستماع لقلبك أكثر من عقلك \" . جين  "
            ,"\" فالتكن عملاقا... في كل مكان و كل حال فالتكن عملاقا \" . The boxer"
            ,"\" لقد كنت أعيش في عالم أحادي اللون ..\nحتى أتيت أنت .. فجعلته ملونا ! \" شونيا "
            ,"\" و حينها أدركت أخيرا أن هناك أشياء لن يكون بوسعنا الوصول إليها .. مهما ناديناها باسمها .. و مهما تمنيناها \"\n ناتسوم"
            ,"\"اعتقدت أنه سيكون من الجميل أن نتذكر ليس كنهاية مؤلمة ، ولكن بداية جديدة.\" - السيد سوك\n"
            ,"\"الاستيقاظ من حلم لا يعني أنه لا يمكنك أبدًا أن يكون لديك حلم آخر.\" - ايم دونغ هيي\n"
            ,"\"القوة موجودة للضعفاء\" - فاسكو"
            ,"\"أسوأ جزء في أن تكون قويًا هو أن لا أحد يسأل أبدًا ما إذا كنت على ما يرام.\" - اكسيليراتور"
            ,"\" ثق بأحكامك و أفعالك , هذا كاف \" . فرانكيشتان"
            ," \" أن أستنزف حياتي بينما أستخدم قوتي , هذا هو قدري \" . رايزيل "
            ,"\"أنت جبان لم يستطع حتى أن يلكم و لو لكمة واحدة لهذا أبرحت ضربا\" .  لي شيون"
            ,"\"شين الفتى! لا تدع نيرانك تنطفئ!\" - اوكي"
            , "\"بغض النظر عمن أنت ، فلا أحد يولد في هذا العالم ليكون وحيدا.\"\n - جاكوار دي شاول\n"
            ,"\"لن أنقذك ، فقط مد يد المساعدة. أنت فقط من يمكنه إنقاذ نفسك.\"  \n -ميمي أوشينو\n"
            ,"\"إذا كنت منزعجا، يمكنك تعطيل هذه الاقتباسات من خلال اعدادات التطبيق :> . \" - Tamer "
            ,"\"يموت الانسان عندما ينساه الناس\" - هيللوك"};

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = null;
        TextView tvQuote = null;
        CardView cvQuote = null;
        try {

            // Inflating with a null parent gives a view that can be passed straight to
            // setContentView and that keeps a reference for the listener below.
            rootView = getLayoutInflater().inflate(R.layout.activity_splash, null, false);
            tvQuote = rootView.findViewById(R.id.tvQuote);
            cvQuote = rootView.findViewById(R.id.cvQuote);

            // The anonymous listener needs an effectively final variable, and rootView is not one
            // because it is reassigned in this method.
            View finalRootView = rootView;
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    // The listener removes itself first, so the margin is set only once;
                    // setLayoutParams requests a new layout and would otherwise re-run this on
                    // every frame.
                    finalRootView.getViewTreeObserver().removeOnPreDrawListener(this);

                    ImageView ivLeaves = finalRootView.findViewById(R.id.ivLeaves);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivLeaves.getLayoutParams();

                    // Top margin takes up the screen height the measured layout leaves unfilled
                    int height = getResources().getDisplayMetrics().heightPixels - finalRootView.getMeasuredHeight();
                    // For example, on a 1920 px tall display with a measured height of 1600 px,
                    // the leaves image gets a 320 px top margin.
                    params.setMargins(0, height, 0, 0);
                    ivLeaves.setLayoutParams(params);
                    // Returning true lets the current frame draw.
                    return true;
                }
            });

        } catch (Exception exc) {
            // Failures are only logged, so the splash still appears through the fallback below.
            FileLogger.instance.report("splash", exc);
        }

        if (rootView != null) {
            setContentView(rootView);
        } else {
            // Manual inflation failed, let the activity inflate the layout itself
            setContentView(R.layout.activity_splash);
            tvQuote = findViewById(R.id.tvQuote);
            cvQuote = findViewById(R.id.cvQuote);
        }

        // The preference key defaults to false, so quotes are shown unless the setting has been
        // turned on.
        boolean ignoreQuotes = PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean("ignore.quotes", false);

        if (ignoreQuotes) {
            cvQuote.setVisibility(View.GONE);
        } else {
            cvQuote.setVisibility(View.VISIBLE);
        }

        Random rand = new Random();
        // nextInt(size) yields an index from 0 to size minus one, so every entry can be picked.
        List<String> quoteList = Arrays.asList(quotes.clone());
        tvQuote.setText(quoteList.get(rand.nextInt(quoteList.size())));

        // The quote stays up for a moment, then the main screen takes over.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // If the user has already left the splash during the delay, MainActivity is not
            // started.
            if (!isFinishing()) {
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, SPLASH_DURATION_MS);
    }

    /**
     * Delay in milliseconds between creating the splash and switching to the main screen.
     */
    private static final long SPLASH_DURATION_MS = 1500;
}

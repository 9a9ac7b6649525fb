/*
 * Loads an RSS feed chosen by a stored news source and shows its articles in a list. onCreateView
 * splits the stored source into a label and a URL and starts the parser, whose callback only adds
 * articles to myArticles. checkNews polls every two seconds; once articles are there it shows the
 * list and the source line and hides the spinner, and after a parser error it shows a toast. The
 * source dialog reads the "News" entries from Firebase Realtime Database, sorts them by country,
 * and a tap stores the chosen source and calls MyBroadcast.redoNews. The static SHOW_NEWS_DIALOG
 * flag makes the next onResume open that dialog.
 */
package zennotec.launcher.orbitui.ui.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeederBig extends Fragment {

    RecyclerView recyclerView;
    FeedAdapter feedAdapter;
    /**
     * The same list object is passed to FeedAdapter, so what the parser adds here is what the
     * adapter shows once it is notified.
     */
    List<Article> myArticles = new ArrayList<>();
    TextView newsText, disclaim_text;
    RelativeLayout main_lay;
    /**
     * Static, so it is shared by every instance; the first onResume that sees it true resets it
     * and opens the dialog.
     */
    public static boolean SHOW_NEWS_DIALOG = false;
    Typeface typeface;
    ProgressBar pr_bar;
    ImageView refreshIcon, settings_icon;
    Context context;
    /**
     * Filled in onCreateView from the stored source; both stay empty until then.
     */
    String contentFrom = "", newsUrl = "";


    /**
     * Screen size in pixels, set in onAttach. Every proportional size in the views and view
     * holders is computed from these values.
     */
    int w, h;


    /**
     * The dialog is shown at once with an empty container, and the rows are added when the
     * Firebase read returns. The context check returns early when onAttach has not yet run.
     */
    private void showNewsSourceDialog() {
        if(context==null){
            return;
        }
        // Cleared here and again in the listener, which rebuilds the list from scratch.
        newsList.clear();
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);

        LinearLayout news_dialog_container = dialog.findViewById(R.id.news_dialog_container);
        news_dialog_container.setBackgroundColor(getResources().getColor(R.color.settings_back));

        // A single read: later changes to "News" do not add rows to this or an older dialog.
        FirebaseDatabase.getInstance().getReference("News").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                newsList.clear();
                if(context==null){
                    return;
                }
                // getString needs an attached fragment, so the whole row build is skipped if the
                // read returns after this fragment has been detached.
                if (isAdded()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                        // Maps the child's fields onto a News object; each child becomes one row.
                        News news = dataSnapshot.getValue(News.class);

                        newsList.add(news);
                    }

                    if(newsList.size()>0){

                        // Ascending String order by country, which is case-sensitive: "Germany"
                        // comes before "India", and "India" before "india".
                        Collections.sort(newsList, new Comparator<News>() {
                            public int compare(News s1, News s2) {
                                return s1.getCountry().compareTo(s2.getCountry());
                            }
                        });

                        for (int i = 0; i < newsList.size(); i++) {
                            News nws = newsList.get(i);
                            final String content_from = nws.getContent_from();
                            final String url = nws.getUrl();
                            String language = nws.getLanguage();
                            String country = nws.getCountry();

                            LinearLayout layout = new LinearLayout(context);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            // Three per cent of the screen width on each side: with w = 1080, that
                            // is 32 px.
                            layout.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);
                            news_dialog_container.addView(layout);

                            TextView textView = new TextView(context);
                            textView.setText(getString(R.string.country_str) + "  - " + country);
                            layout.addView(textView);

                            textView.setTypeface(typeface);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            textView.setTextColor(Color.WHITE);

                            textView = new TextView(context);
                            textView.setText(getString(R.string.language_str) + "  - " + language);
                            layout.addView(textView);

                            textView.setTypeface(typeface);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            textView.setTextColor(Color.WHITE);

                            textView = new TextView(context);
                            textView.setText(getString(R.string.content_source) + "  - " + content_from);
                            layout.addView(textView);

                            textView.setTypeface(typeface);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            textView.setTextColor(Color.WHITE);

                            // Saves the chosen label and URL with Constants.setNewsSource and
                            // calls MyBroadcast.redoNews. In FeedWrapperActivity, a "redo_news"
                            // local broadcast replaces this fragment with a new one, and that new
                            // fragment reads the stored source.
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Constants.setNewsSource(context,content_from,url);
                                    MyBroadcast.redoNews(context);
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        dialog.show();

    }

    /**
     * Hides the list, the title and both icons. After 1 s it fades the title in over 300 ms, and
     * the icons appear only when that fade ends. The list is not shown here; checkNews does that.
     */
    private void startAnim() {
        recyclerView.setVisibility(View.INVISIBLE);
        newsText.setVisibility(View.INVISIBLE);
        refreshIcon.setVisibility(View.INVISIBLE);
        settings_icon.setVisibility(View.INVISIBLE);

        newsText.setAlpha(0);

        // A Handler built with no Looper uses the current thread's looper, and the view code runs
        // on the main thread. The isAdded check covers a fragment that was removed during the
        // one-second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if(context!=null) {
                        if(newsText!=null) {
                            newsText.setVisibility(View.VISIBLE);
                            newsText.animate().alpha(1).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    refreshIcon.setVisibility(View.VISIBLE);
                                    settings_icon.setVisibility(View.VISIBLE);
                                }
                            }).setDuration(300);
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Rows for the source dialog, rebuilt on each Firebase read.
     */
    List<News> newsList = new ArrayList<>();
    /** Set when the parser reports an error; checkNews then stops polling. */
    boolean newsFailed = false;

    // Re-checks every two seconds until the parser has delivered articles or failed.
    void checkNews() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Once the fragment is detached, no further check is scheduled, so polling ends
                // when the feed is replaced.
                if ((context != null) && isAdded()) {
                    // The parser fills myArticles on its own; this poll is what makes the list
                    // appear, so until articles or an error arrive the spinner keeps showing and
                    // polling goes on.
                    if (myArticles.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);

                        // The parser's addAll does not notify the adapter, so this call is what
                        // makes the rows appear.
                        feedAdapter.notifyDataSetChanged();

                        disclaim_text.setVisibility(View.VISIBLE);

                        String disclaim = getString(R.string.content_source);

                        // Shows the content-source label, then " : ", then the source name; a tap
                        // on this text opens the source dialog.
                        disclaim_text.setText(disclaim + " : " + contentFrom);
                        disclaim_text.setGravity(Gravity.CENTER);
                        disclaim_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNewsSourceDialog();
                            }
                        });

                        if (pr_bar!=null) {
                            if (pr_bar.getVisibility() == View.VISIBLE) {
                                pr_bar.setVisibility(View.GONE);
                            }
                        }

                    } else if (newsFailed) {
                        // No checkNews call on this branch, so the toast shows once and polling
                        // stops.
                        pr_bar.setVisibility(View.GONE);
                        Toast.makeText(context, getString(R.string.unable_to_load_feed), Toast.LENGTH_LONG).show();
                    } else {
                        // Schedules the next check in 2 s; this keeps going for as long as the
                        // fragment stays attached and no article or error arrives.
                        checkNews();
                        // The list stays GONE while the fetch is still pending.
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here and never cleared in this class, so the null checks elsewhere only catch
        // calls made before onAttach.
        this.context = context;

        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_reader_big, container, false);

        String news = Constants.getNewsSource(context);

        // The stored source is read as a label, then "---", then the feed URL: spl[0] becomes the
        // label and spl[1] the URL to parse.
        String[] spl = news.split("---");
        contentFrom = spl[0];
        newsUrl = spl[1];

        typeface = Typeface.DEFAULT_BOLD;

        pr_bar = view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        // MULTIPLY with white keeps the drawable's own colours and alpha.
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        settings_icon = view.findViewById(R.id.settings_icon);
        refreshIcon = view.findViewById(R.id.refresh_icon);

        disclaim_text = view.findViewById(R.id.disclaim_text);
        newsText = view.findViewById(R.id.newsText);

        // Resets shared state, so a view rebuilt by this same instance starts with an empty list
        // and no earlier error.
        myArticles.clear();
        newsFailed = false;
        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        feedAdapter = new FeedAdapter(context, myArticles);
        main_lay = view.findViewById(R.id.main_lay);

        recyclerView.setAdapter(feedAdapter);

        // The divider follows the layout manager's orientation, which is vertical by default.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        // A square 12 per cent of the width: with w = 1080 it is 129 px, with a top margin of 54
        // px. Settings sits at the top end and refresh at the top start, with mirrored side
        // margins.
        RelativeLayout.LayoutParams settingsParams = new RelativeLayout.LayoutParams(w*12/100, w*12/100);
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        settingsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        settingsParams.setMargins(w*2/100,w*5/100, w*5/100, w*2/100);

        settings_icon.setLayoutParams(settingsParams);

        settings_icon.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);


        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(w*12/100, w*12/100);
        refreshParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        refreshParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        refreshParams.setMargins(w*5/100,w*5/100, w*2/100, w*2/100);

        refreshIcon.setLayoutParams(refreshParams);

        refreshIcon.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);


        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spins a full turn and then back over 500 ms each, and rebuilds the feed the way a
                // source change does.
                refreshIcon.animate().rotation(360).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Rotation values are absolute: the first tap turns 0 to 360, and this
                        // step goes 360 to −360, which is 720 degrees; later taps go from −360 to
                        // 360.
                        refreshIcon.animate().rotation(-360).setDuration(500);
                    }
                }).setDuration(500);
                Toast.makeText(context, context.getString(R.string.reloading_feed), Toast.LENGTH_LONG).show();
                MyBroadcast.redoNews(context);
            }
        });


        // No charset is forced, so each feed is decoded with the charset it is served in.
        Parser parser = new Parser.Builder().build();

        // The callback only stores the articles; showing them is left to the next checkNews poll.
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Channel channel) {

                List<Article> articles = channel.getArticles();
                myArticles.addAll(articles);

            }

            @Override
            public void onError(Exception e) {
                // Read by the next checkNews run, which then stops polling.
                newsFailed = true;
            }
        });
        // Fetches newsUrl in the background; the results arrive through the callbacks above.
        parser.execute(newsUrl);

        // Hidden until the first articles arrive, when checkNews fills it in and shows it.
        disclaim_text.setVisibility(View.GONE);

        disclaim_text.setTextColor(Color.WHITE);
        disclaim_text.setTypeface(typeface);

        // The first check runs 2 s from now.
        checkNews();

        settings_icon.setImageResource(R.drawable.baseline_settings_24);
        refreshIcon.setImageResource(R.drawable.refresh_icon);

        startAnim();

        return view;
    }

    /**
     * An inner class, so it uses the fragment's w, h, typeface, getResources and startActivity.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

        /**
         * This is the fragment's myArticles itself, not a copy, so it grows as the parser adds
         * articles.
         */
        private List<Article> articles;
        private Context context;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleArticle, source_text, pub_date;
            public RoundedImageView imgArticle;
            public RelativeLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                pub_date = view.findViewById(R.id.pub_date);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);

                // Five per cent of the width: with w = 1080, the corner radius is 54 px.
                imgArticle.setCornerRadius(w*5/100);

                pub_date.setTypeface(typeface);

                // A square 12 per cent of the screen height: with h = 2000, it is 240 px.
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(h*12/100, h*12/100);
                imgParams.setMargins(w*3/100,w*3/100,w*3/100,w*3/100);
                imgParams.addRule(RelativeLayout.CENTER_VERTICAL);

                imgArticle.setLayoutParams(imgParams);

                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(w*3/100,w*3/100,w*3/100,w*3/100);
                titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The title is laid out to the end of the image, which depends on the image view
                // having an id from the layout.
                titleParams.addRule(RelativeLayout.END_OF, imgArticle.getId());

                titleArticle.setLayoutParams(titleParams);

                titleArticle.setTextColor(Color.WHITE);
                titleArticle.setTypeface(typeface);

                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            }
        }

        public FeedAdapter(Context context, List<Article> articles) {
            this.articles = articles;
            this.context = context;
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are not enabled here, so the base call returns RecyclerView.NO_ID.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Article article = articles.get(position);
            holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);
            String pubDate = article.getPubDate();
            holder.pub_date.setText(pubDate);

            holder.source_text.setTextColor(Color.WHITE);
            holder.pub_date.setTextColor(Color.WHITE);

            // Opens the article's source URL with ACTION_VIEW. A null URL or no app to handle it
            // throws, and the catch turns that into a tap that does nothing.
            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = article.getSourceUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

            // Shown while Glide loads the image.
            Drawable noImage = ResourcesCompat.getDrawable(getResources(), R.drawable.no_image_icon, null);


            // Centre-crops the image to the view and then rounds its corners with a 50 px radius.
            Glide
                    .with(context)

                    .load(article.getImage())

                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(50)))

                    .placeholder(noImage)
                    .into(holder.imgArticle);

            // A tap anywhere on the row opens the article link, with the same catch-all as the
            // source link.
            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = article.getLink();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_adapter_single_big, viewGroup, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onResume() {
        // The flag is reset before the dialog opens, so one request opens the dialog only once.
        if (SHOW_NEWS_DIALOG) {
            SHOW_NEWS_DIALOG = false;
            if (context != null) {
                showNewsSourceDialog();
            }
        }

        super.onResume();
    }


}

/*
 * Shows three notification tabs (predict, result and promo) in a ViewPager placed inside
 * BaseActivity's content frame. setContext is called before super.onCreate, and this screen's
 * layout is inflated into R.id.frame_content only after it, since the frame is looked up from the
 * base layout. The tabs get custom views from the adapter once TabLayout has built them from the
 * pager. Before each resume the bottom navigation menu is set up again, and the webview and logout
 * hooks required by BaseActivity are left empty here.
 */
package idn.dewa.wltoto.togelasiabet;

import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import idn.dewa.wltoto.togelasiabet.adapter.ViewPagerAdapter;
import idn.dewa.wltoto.togelasiabet.fragment.NotifPredictFragment;
import idn.dewa.wltoto.togelasiabet.fragment.NotifPromoFragment;
import idn.dewa.wltoto.togelasiabet.fragment.NotifResultFragment;

public class NotifActivity extends BaseActivity {

    private ViewPager pager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(NotifActivity.this);
        super.onCreate(savedInstanceState);
        // Records this screen's simple class name under "ACTIVITY" through BaseActivity's
        // updateSharedPref.
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_notif, contentFrameLayout);

        LinearLayout layout = findViewById(R.id.toolbar_main);
        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        ImageView btnBack = findViewById(R.id.img_back);

        pager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.layout_tabs);

        txtHeaderTitle.setText(getString(R.string.header_notification));

        btnBack.setOnClickListener(v -> this.finish());


        setupViewPager(pager);

        // setupWithViewPager rebuilds the tabs from the adapter's titles, so setTabCustomView has
        // to run after it or the custom views would be dropped.
        tabLayout.setupWithViewPager(pager);
        setTabCustomView();
    }

    private void setTabCustomView() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The index stays below getTabCount, so getTabAt returns a tab for each position.
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    private void setupViewPager(ViewPager pager) {

        // The order of addFragment calls sets the tab order: 0 is predict, 1 is result and 2 is
        // promo.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(new NotifPredictFragment(), getString(R.string.notif_tab_predict));
        adapter.addFragment(new NotifResultFragment(), getString(R.string.notif_tab_result));
        adapter.addFragment(new NotifPromoFragment(), getString(R.string.notif_tab_promo));

        pager.setAdapter(adapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void updateWebview() {

    }

    @Override
    protected void logout() {

    }

    @Override
    protected void onResume() {
        // The bottom navigation menu is set before BaseActivity's own onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }
}

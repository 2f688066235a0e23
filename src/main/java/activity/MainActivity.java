package activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.video.player.app.R;

import container.BaseContainerFragment;
import utils.AdManager;

/**
 * The launcher: a search view over a BaseContainerFragment whose first screen is the folder grid.
 */
public class MainActivity extends AppCompatActivity {
    public MaterialSearchView searchView;
    private BaseContainerFragment containerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchView = findViewById(R.id.search_view);
        // SecondFragment shows the interstitial that this creates.
        AdManager.createAd(this);
        containerFragment = new BaseContainerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, containerFragment).commit();
    }

    public void setAppbarTitle(String title) {
        setTitle(title);
    }

    /** Shows the Up arrow once a screen is stacked on the folder grid. */
    public void showUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!containerFragment.popFragment()) {
            super.onBackPressed();
        }
    }
}

/*
 * Shows an advisory as a set of text pages in a ViewFlipper inside the fragment's advisory layout,
 * with previous, play/pause, next and close buttons. When an advisory arrives, the listener stores
 * it in the fragment's shared advisoryGlobal field. It then rebuilds the pages on the UI thread,
 * decides whether they flip by themselves and rebinds every button. A null advisory or an empty
 * list gives one placeholder page and hides the whole layout. The close button hands its roll-out
 * animation to AdvisoryRollOutListener, which hides the control row only once the animation ends.
 */
package daltara.max.appollution.modules.map;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import daltara.max.apiadapter.models.Advisory;
import daltara.max.appollution.ApplicationMy;
import daltara.max.appollution.R;
import daltara.max.appollution.utils.UiUtils;

class AdvisoryListener implements Advisory.AdvisoryReceivedListener {

    /**
     * The fragment owns the advisory layout and the advisoryGlobal field this listener writes, and
     * every view below is looked up inside that layout.
     */
    final MapBaseFragment fragment;

    AdvisoryListener(MapBaseFragment mapBaseFragment) {
        super();
        fragment = mapBaseFragment;
    }

    /**
     * The pages are built inside runOnUiThread, so this callback does not need to arrive on the UI
     * thread.
     */
    public void onAdvisoryReceivedListener(Advisory advisory) {
        Log.d("pttt", "onAdvisoryReceivedListener");
        // A detached fragment has no activity to post to or to build pages with, so the advisory
        // is dropped and advisoryGlobal keeps its old value.
        if (fragment.getActivity() == null)
            return;
        // The layout is shown before its content is known, and the empty case below sets it back
        // to GONE.
        fragment.advisoryLayout.setVisibility(View.VISIBLE);
        fragment.advisoryGlobal = advisory;
        Log.d("pttt", "advisoryGlobal = " + fragment.advisoryGlobal);
        fragment.getActivity().runOnUiThread(() -> {

            Button prevButton = fragment.advisoryLayout.findViewById(R.id.btPagerPrev);
            Button playPauseButton = fragment.advisoryLayout.findViewById(R.id.btPagerPlay_Pause);
            Button nextButton = fragment.advisoryLayout.findViewById(R.id.btPagerNext);
            TextView title = fragment.advisoryLayout.findViewById(R.id.advisory_title);
            ViewFlipper viewFlipperAdvisory = fragment.advisoryLayout.findViewById(R.id.viewFlipperAdvisory);
            // The pages of an earlier advisory give way to this one's.
            viewFlipperAdvisory.removeAllViews();
            viewFlipperAdvisory.setInAnimation(AnimationUtils.loadAnimation(ApplicationMy.getAppContext(), R.anim.slide_in_from_left));
            viewFlipperAdvisory.setOutAnimation(AnimationUtils.loadAnimation(ApplicationMy.getAppContext(), R.anim.slide_out_to_right));

            // A null advisory, a null list and zero items all take this placeholder branch.
            if (fragment.advisoryGlobal == null || fragment.advisoryGlobal.getAdvisoryItemList() == null || fragment.advisoryGlobal.getAdvisoryItemList().size() <= 0) {
                TextView page = new TextView(fragment.getActivity());
                int paddingX = UiUtils.convertToPixels(ApplicationMy.getAppContext(), 3);
                // This is integer division, so an odd pixel count rounds down: 7 gives 3.
                int paddingY = paddingX / 2;
                page.setPadding(paddingX, paddingY, paddingX, paddingY);
                page.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                page.setGravity(4);
                page.setText(R.string.No_Current_Advisories);
                page.setBackgroundColor(fragment.getResources().getColor(R.color.gray_dark));
                page.setAlpha(0.5f);
                page.setTextColor(Color.YELLOW);
                viewFlipperAdvisory.addView(page);
                // With one placeholder page there is nothing to flip, so auto start stays off and
                // the play/pause button is hidden.
                viewFlipperAdvisory.setAutoStart(false);
                viewFlipperAdvisory.setFlipInterval(5000);
                playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_play));
                playPauseButton.setVisibility(View.INVISIBLE);
                fragment.advisoryLayout.setVisibility(View.GONE);
            } else {
                boolean autoFlip = true;
                viewFlipperAdvisory.setVisibility(View.VISIBLE);
                // Adds one page per item in list order.
                for (Advisory.AdvisoryItem advisoryItem : fragment.advisoryGlobal.getAdvisoryItemList()) {
                    TextView page = new TextView(fragment.getActivity());
                    int paddingX = UiUtils.convertToPixels(ApplicationMy.getAppContext(), 3);
                    int paddingY = paddingX / 2;
                    page.setPadding(paddingX, paddingY, paddingX, paddingY);
                    page.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    page.setGravity(4);
                    page.setText(advisoryItem.getComments());
                    page.setBackgroundColor(fragment.getResources().getColor(R.color.gray_dark));
                    page.setAlpha(0.9f);
                    page.setTextColor(Color.YELLOW);
                    viewFlipperAdvisory.addView(page);
                }
                // The title is hidden only for exactly one item with an empty or missing title.
                if(fragment.advisoryGlobal.getAdvisoryItemList().size() == 1 && TextUtils.isEmpty(fragment.advisoryGlobal.getAdvisoryItemList().get(0).getTitleAdvisory())){
                    title.setVisibility(View.GONE);
                }
                // Two or more items flip on their own. For example, three items cycle every 5000
                // ms, so each page stays about five seconds. A single item stays put and shows the
                // play icon.
                if (fragment.advisoryGlobal.getAdvisoryItemList().size() >= 2) {
                    autoFlip = true;
                } else {
                    autoFlip = false;
                }
                viewFlipperAdvisory.setAutoStart(autoFlip);
                viewFlipperAdvisory.setFlipInterval(5000);
                // setAutoStart only takes effect when the flipper attaches to a window, so
                // flipping is also started directly for a flipper that is already on screen.
                if (autoFlip) {
                    viewFlipperAdvisory.startFlipping();
                } else {
                    playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_play));
                }
            }

            // pager buttons: next, play/pause and previous
            View.OnClickListener pagerClickListener = v -> {
                // One listener serves all three pager buttons and tells them apart by view id.
                switch (v.getId()) {
                    case R.id.btPagerNext:
                        Log.e("kjojkold", "meteo coming here");
                        // Next and previous each set their own slide direction because previous
                        // reverses them; without this, a next after a previous would slide the
                        // wrong way.
                        viewFlipperAdvisory.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_in_from_left));
                        viewFlipperAdvisory.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_to_right));
                        viewFlipperAdvisory.showNext();
                        // A manual step pauses auto flipping and switches the button to the play
                        // icon, so the next press on it resumes flipping.
                        viewFlipperAdvisory.stopFlipping();
                        playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_play));
                        break;
                    case R.id.btPagerPlay_Pause:
                        // The button toggles. While flipping, it pauses and shows play. Otherwise
                        // it restores the forward slide animations, starts flipping and shows
                        // pause.
                        if (viewFlipperAdvisory.isFlipping()) {
                            viewFlipperAdvisory.stopFlipping();
                            playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_play));
                            break;
                        }
                        viewFlipperAdvisory.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_in_from_left));
                        viewFlipperAdvisory.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_to_right));
                        viewFlipperAdvisory.startFlipping();
                        playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_pause));
                        break;
                    case R.id.btPagerPrev:
                        Log.e("kjojkold", "meteo coming here 2");
                        viewFlipperAdvisory.setInAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_in_from_right));
                        viewFlipperAdvisory.setOutAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_to_left));
                        viewFlipperAdvisory.showPrevious();
                        viewFlipperAdvisory.stopFlipping();
                        playPauseButton.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.icon_pager_play));
                        break;
                    default:
                        break;
                }
            };
            // setOnClickListener replaces any earlier listener, so each new advisory rebinds the
            // buttons without stacking handlers.
            nextButton.setOnClickListener(pagerClickListener);
            prevButton.setOnClickListener(pagerClickListener);
            playPauseButton.setOnClickListener(pagerClickListener);
            Button closeButton = fragment.advisoryLayout.findViewById(R.id.btAdvisory);
            // Close toggles the advisory based on whether the control row is visible, not on a
            // separate flag.
            closeButton.setOnClickListener(v -> {

                final LinearLayout controlButtons = fragment.advisoryLayout.findViewById(R.id.llAdvisoryControlButtons);
                // The pages roll out over 500 ms, and the control row is hidden only when the
                // animation ends, in AdvisoryRollOutListener.
                if (controlButtons.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.RollOut)
                            .duration(500)
                            .withListener(new AdvisoryRollOutListener(AdvisoryListener.this, controlButtons))
                            .playOn(viewFlipperAdvisory);

                } else {
                    // Both are made visible before the 700 ms roll-in, so the animation plays on a
                    // shown view and the row is back for the next tap.
                    viewFlipperAdvisory.setVisibility(View.VISIBLE);
                    controlButtons.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.RollIn)
                            .duration(700)
                            .playOn(viewFlipperAdvisory);
                }
            });
        });
    }
}

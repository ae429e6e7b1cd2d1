/*
 * Builds a panel for live-editing spring configs: a preset spinner on top, tension and friction
 * sliders below it, and a drag handle that slides the whole view up and down. Presets come from
 * SpringConfigRegistry and are kept in two index-aligned lists: configs holds the SpringConfig
 * objects and the adapter holds their names. Picking a preset sets selectedConfig and pushes its
 * values into the sliders, and moving a slider writes the converted value straight back into that
 * config object. Touching the handle flips an internal spring between 1 and 0, and each spring
 * update maps the spring's value onto translationY.
 */
package com.jalvera.lib.common.widgets.ToggleButton.rebound.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvera.lib.common.widgets.ToggleButton.rebound.Spring;
import com.jalvera.lib.common.widgets.ToggleButton.rebound.SpringConfig;
import com.jalvera.lib.common.widgets.ToggleButton.rebound.SpringConfigRegistry;
import com.jalvera.lib.common.widgets.ToggleButton.rebound.SpringListener;
import com.jalvera.lib.common.widgets.ToggleButton.rebound.SpringSystem;
import com.jalvera.lib.common.widgets.ToggleButton.rebound.SpringValueConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpringConfiguratorView extends FrameLayout {

    /**
     * Formats slider values with at most one decimal digit for the T: and F: labels, so 12.34 is
     * shown as 12.3.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Translation bounds in pixels: spring value 0 maps to minTranslationY (40dp) and spring value
     * 1 maps to maxTranslationY (280dp).
     */
    private final float minTranslationY;
    private final float maxTranslationY;
    private final Spring spring;
    private final ConfigAdapter adapter;
    private final SpringConfigRegistry springConfigRegistry;
    /**
     * Kept parallel to the adapter's item list: index i here is the config whose name is adapter
     * item i, and ItemSelectedListener relies on that.
     */
    private final List<SpringConfig> configs = new ArrayList<>();
    private final int textColor = Color.argb(255, 225, 225, 225);

    /**
     * The config the sliders edit; it stays null until the spinner first reports a selection.
     */
    private SpringConfig selectedConfig;

    private SeekBar tensionBar;
    private SeekBar frictionBar;
    private Spinner presetSpinner;
    private TextView tensionLabel;
    private TextView frictionLabel;

    public SpringConfiguratorView(Context context) {
        this(context, null);
    }

    public SpringConfiguratorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(11)
    public SpringConfiguratorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        SpringSystem springSystem = SpringSystem.create();
        springConfigRegistry = SpringConfigRegistry.getInstance();
        adapter = new ConfigAdapter(context);

        Resources res = getResources();
        minTranslationY = DimenUtils.dpToPx(40, res);
        maxTranslationY = DimenUtils.dpToPx(280, res);

        spring = springSystem.createSpring();
        // The spring starts at rest at 1, which matches the initial translation set at the end of
        // the constructor, so the panel begins shifted fully down without animating.
        spring.setCurrentValue(1).setEndValue(1).addListener(new SpringUpdateListener());

        // createContentView assigns the bars, labels and spinner, so it must run before the
        // binding below; otherwise those fields are still null.
        addView(createContentView(context));

        // Bind the components appropriately.
        SeekListener onChange = new SeekListener();
        // Both bars use 0..100000 as a fine-grained integer range, which SeekListener and
        // updateSliders scale to 0..200 for tension and 0..50 for friction.
        tensionBar.setMax(100000);
        tensionBar.setOnSeekBarChangeListener(onChange);
        frictionBar.setMax(100000);
        frictionBar.setOnSeekBarChangeListener(onChange);
        presetSpinner.setAdapter(adapter);
        presetSpinner.setOnItemSelectedListener(new ItemSelectedListener());

        // Runs after the adapter is attached, so the spinner sees the filled list.
        loadConfigs();

        // Initial position.
        setTranslationY(maxTranslationY);
    }

    // Build up the component layout.
    private View createContentView(Context context) {

        Resources res = getResources();

        FrameLayout root = new FrameLayout(context);
        // The root is 300dp tall, and containerView starts 20dp below its top, leaving a band at
        // the top where the 40dp-high drag handle sits.
        int controlHeight = DimenUtils.dpToPx(300, res);
        root.setLayoutParams(DimenUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controlHeight));

        int margin5 = DimenUtils.dpToPx(5, res);
        int margin10 = DimenUtils.dpToPx(10, res);
        int margin20 = DimenUtils.dpToPx(20, res);
        // Zero width with weight 1 lets each SeekBar take the row width left over after its fixed
        // 50dp label; both bars share this same params object.
        TableLayout.LayoutParams columnParams = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        columnParams.setMargins(0, 0, margin5, 0);

        // Main visible content.
        FrameLayout containerView = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = DimenUtils.createMatchParams();
        containerParams.setMargins(0, margin20, 0, 0);
        containerView.setLayoutParams(containerParams);
        containerView.setBackgroundColor(Color.argb(100, 0, 0, 0));
        root.addView(containerView);

        // Dialog mode shows the presets in a popup dialog instead of a dropdown.
        presetSpinner = new Spinner(context, Spinner.MODE_DIALOG);
        FrameLayout.LayoutParams presetParams = DimenUtils.createWrapParams();
        presetParams.gravity = Gravity.TOP;
        presetParams.setMargins(margin10, margin10, margin10, 0);
        presetSpinner.setLayoutParams(presetParams);
        containerView.addView(presetSpinner);

        LinearLayout content = new LinearLayout(context);
        FrameLayout.LayoutParams contentParams = DimenUtils.createWrapParams();
        // push up for toggle button
        contentParams.setMargins(0, 0, 0, DimenUtils.dpToPx(80, res));
        contentParams.gravity = Gravity.BOTTOM;
        content.setLayoutParams(contentParams);
        content.setOrientation(LinearLayout.VERTICAL);
        containerView.addView(content);

        // Tension SeekBar.
        LinearLayout tensionBox = new LinearLayout(context);
        FrameLayout.LayoutParams tRowParams = DimenUtils.createWrapParams();
        tRowParams.setMargins(margin10, margin10, margin10, margin20);
        tensionBox.setPadding(margin10, margin10, margin10, margin10);
        tensionBox.setLayoutParams(tRowParams);
        tensionBox.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(tensionBox);

        tensionBar = new SeekBar(context);
        tensionBar.setLayoutParams(columnParams);
        tensionBox.addView(tensionBar);

        tensionLabel = new TextView(getContext());
        tensionLabel.setTextColor(textColor);
        // A fixed 50dp width keeps the bar's width steady as the label text changes length, for
        // example from T:5 to T:187.5.
        FrameLayout.LayoutParams tensionLabelParams = DimenUtils.createLayoutParams(DimenUtils.dpToPx(50, res), ViewGroup.LayoutParams.MATCH_PARENT);
        tensionLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tensionLabel.setLayoutParams(tensionLabelParams);
        tensionLabel.setMaxLines(1);
        tensionBox.addView(tensionLabel);

        
        // Friction SeekBar.
        LinearLayout frictionBox = new LinearLayout(context);
        FrameLayout.LayoutParams fRowParams = DimenUtils.createWrapParams();
        fRowParams.setMargins(margin10, margin10, margin10, margin20);
        frictionBox.setPadding(margin10, margin10, margin10, margin10);
        frictionBox.setLayoutParams(fRowParams);
        frictionBox.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(frictionBox);

        frictionBar = new SeekBar(context);
        frictionBar.setLayoutParams(columnParams);
        frictionBox.addView(frictionBar);

        frictionLabel = new TextView(getContext());
        frictionLabel.setTextColor(textColor);
        FrameLayout.LayoutParams frictionLabelParams = DimenUtils.createLayoutParams(DimenUtils.dpToPx(50, res), ViewGroup.LayoutParams.MATCH_PARENT);
        frictionLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        frictionLabel.setLayoutParams(frictionLabelParams);
        frictionLabel.setMaxLines(1);
        frictionBox.addView(frictionLabel);

        // Matching view for the bottom nub.
        View dragHandle = new View(context);
        FrameLayout.LayoutParams handleParams = DimenUtils.createLayoutParams(
                DimenUtils.dpToPx(60, res),
                DimenUtils.dpToPx(40, res)
        );
        handleParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        dragHandle.setLayoutParams(handleParams);
        // The handle is the only touch target that moves the panel; TouchListener handles its
        // events.
        dragHandle.setOnTouchListener(new TouchListener());
        dragHandle.setBackgroundColor(Color.argb(255,0,164,209));
        root.addView(dragHandle);

        return root;
    }

    // Update the view with what's in a configuration.
    private void updateSliders(SpringConfig config) {

        // Reverses the scaling in SeekListener: the converted value is mapped from 0..200
        // (tension) or 0..50 (friction) onto 0..100000 and rounded. For example, a tension value
        // of 100 gives 100 * 100000 / 200 = 50000, which is mid-bar. SeekBar clamps any result
        // outside 0..max.
        int mappedTension = Math.round(((float) SpringValueConverter.valueFromTension(config.tension) - 0.0f) * 100000 / (200.0f - 0.0f));
        int mappedFriction = Math.round(((float) SpringValueConverter.valueFromFriction(config.friction) - 0.0f) * 100000 / (50.0f - 0.0f));
        // When the progress actually changes, setProgress invokes SeekListener.onProgressChanged,
        // which writes the slider-resolution value back into the config and refreshes the label.
        tensionBar.setProgress(mappedTension);
        frictionBar.setProgress(mappedFriction);
    }

    // Toggle the toggle button and spring state.
    private void toggleSpring() {
        // Only an end value of exactly 1 goes to 0; any other end value, including 0, goes to 1.
        double endValue = spring.getEndValue() == 1 ? 0 : 1;
        spring.setEndValue(endValue);
    }

    // Load the registered configurations into the spinner, with the default one last.
    public void loadConfigs() {
        Map<SpringConfig, String> presets = springConfigRegistry.getAllConfigs();
        adapter.clear();
        configs.clear();
        // Every registered config except the default is added in the map's iteration order, and
        // its name is appended to the adapter in the same step so both lists stay aligned. The
        // default is skipped by reference comparison.
        for (Map.Entry<SpringConfig, String> entry : presets.entrySet()) {
            if (entry.getKey() != SpringConfig.defaultConfig) {
                configs.add(entry.getKey());
                adapter.addItem(entry.getValue());
            }
        }
        // The default is then appended unconditionally, so it is always last and the list is never
        // empty; its name is looked up in the same map.
        configs.add(SpringConfig.defaultConfig);
        adapter.addItem(presets.get(SpringConfig.defaultConfig));
        adapter.notifyDataSetChanged();
        if (configs.size() > 0) {
            // Selecting index 0 lets the spinner's selection callback set selectedConfig and the
            // sliders.
            presetSpinner.setSelection(0);
        }
    }

    // Custom adapter for the confiuration spinner at the top of the widget.
    private class ConfigAdapter extends BaseAdapter {

        private final Context context;
        private final List<String> items;

        public ConfigAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        /**
         * Each mutation notifies observers at once, and loadConfigs calls notifyDataSetChanged
         * once more after the whole batch.
         */
        public void clear() {
            this.items.clear();
            notifyDataSetChanged();
        }

        public void addItem(String item) {
            this.items.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so the ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            TextView textView;
            // A new TextView is styled only once, and a recycled convertView already carries that
            // padding and color, so only its text is replaced. The dialog list uses these same
            // views, because BaseAdapter's getDropDownView falls back to getView.
            if (convertView == null) {
                textView = new TextView(context);
                textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                int margin = DimenUtils.dpToPx(12, getResources());
                textView.setPadding(margin, margin, margin, margin);
                textView.setTextColor(textColor);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(items.get(pos));
            return textView;
        }
    }

    // Interpolate between off and on neutral states when we get a new value for a spring.
    private class SpringUpdateListener implements SpringListener {

        @Override
        public void onSpringActivate(Spring value) {
        }

        @Override
        public void onSpringAtRest(Spring value) {
        }

        @Override
        public void onSpringUpdate(Spring value) {

            // Maps the spring value linearly onto the translation: 0 gives 40dp, 1 gives 280dp,
            // and 0.5 gives 0.5 * 240 + 40 = 160dp. Nothing clamps the result, so a spring value
            // past 0 or 1 puts the panel past those bounds.
            float currentValue = (float) value.getCurrentValue();
            float startValue = minTranslationY;
            float endValue = maxTranslationY;
            float translationValue = currentValue * (endValue - startValue) + startValue;
            setTranslationY(translationValue);
        }

        @Override
        public void onSpringEndStateChange(Spring value) {
        }
    }

    // Handle interaction with the activation area at the bottom of the widget.
    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_DOWN toggles. Returning true for every event consumes the whole gesture,
            // so the later move and up events also come here and are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleSpring();
            }
            return true;
        }
    }

    // Read SeekBar values and set described spring configuration values.
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes from code and from the user are treated alike, because fromUser is not
            // checked. For example, progress 25000 on the tension bar gives 200 * 25000 / 100000 =
            // 50, which is stored through SpringValueConverter.tensionFromValue and shown as T:50.
            if (seekBar == tensionBar) {

                float scaledValue = 0.0f + (200.0f - 0.0f) * progress / 100000;
                // The selected config object is edited in place, so the change reaches anything
                // else holding that same SpringConfig instance.
                selectedConfig.tension = SpringValueConverter.tensionFromValue(scaledValue);
                String valueStr = decimalFormat.format(scaledValue);
                tensionLabel.setText("T:" + valueStr);
            }
            if (seekBar == frictionBar) {
                // Friction uses a 0..50 span, so progress 100000 gives 50 and the label F:50.
                float scaledValue = 0.0f + (50.0f - 0.0f) * progress / 100000;
                selectedConfig.friction = SpringValueConverter.frictionFromValue(scaledValue);
                String valueStr = decimalFormat.format(scaledValue);
                frictionLabel.setText("F:" + valueStr);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // Update slider values as necessary after the selected spinner value changes.
    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // configs.get(position) relies on loadConfigs filling configs and the adapter in the
            // same order.
            selectedConfig = configs.get(position);
            updateSliders(selectedConfig);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

/*
 * Builds a scrollable welcome screen entirely in code: a gradient background, then a centered
 * vertical column with a logo, a headline, three numbered feature cards, a thin progress bar, a
 * status line, an action button and a footer. The progress bar, status text and button are exposed
 * so an owner can attach a click handler and advance progress. loading, ready and failed switch
 * between the three screen states. loading and failed restore visibility and alpha so the panel
 * reappears after being hidden or faded; ready leaves both untouched.
 */
package cn.evravia.menchuang;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

final class WelcomePanel extends ScrollView {
  final ProgressBar progress;
  final TextView status;
  final Button action;
  private final LinearLayout content;

  WelcomePanel(Context context) {
    super(context);
    // Fill-viewport stretches the content column to the screen height, so its CENTER gravity
    // centers short content vertically; taller content scrolls instead.
    setFillViewport(true);
    setBackground(new GradientDrawable(
        GradientDrawable.Orientation.TL_BR,
        new int[] {0xfffff7ed, 0xfffffcf7, 0xfff2f8f6}));

    content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER);
    content.setPadding(dp(28), dp(24), dp(28), dp(24));
    // FrameLayout params are used because ScrollView extends FrameLayout.
    addView(content, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

    TextView eyebrow = text("给门窗人的生意好帮手", 13, 0xff956238, false);
    eyebrow.setGravity(Gravity.CENTER);
    content.addView(eyebrow);

    ImageView logo = new ImageView(context);
    logo.setImageResource(R.mipmap.ic_launcher);
    logo.setContentDescription("窗云宝小精灵");
    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(112), dp(112));
    logoParams.gravity = Gravity.CENTER;
    logoParams.topMargin = dp(24);
    logoParams.bottomMargin = dp(12);
    content.addView(logo, logoParams);

    TextView logoName = text("窗云宝", 32, 0xff26394b, true);
    logoName.setGravity(Gravity.CENTER);
    content.addView(logoName);

    TextView headline = text("画好一扇窗\n生意接着往下做", 25, 0xff26394b, true);
    headline.setGravity(Gravity.CENTER);
    headline.setLineSpacing(dp(5), 1f);
    LinearLayout.LayoutParams headlineParams =
        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    headlineParams.topMargin = dp(18);
    headlineParams.bottomMargin = dp(22);
    content.addView(headline, headlineParams);

    // Each feature call appends one card to content, so cards appear in call order between the
    // headline and the progress bar; moving these calls moves the cards.
    feature("01", "拍草图，接着画方案", "识别分格与尺寸，核对后继续设计",
        0xffeaf2fc, 0xff315f9a);
    feature("02", "用 AI，做门店内容", "数字人口播 · 视频营销 · 团购活动",
        0xfff2edfb, 0xff7253a1);
    feature("03", "从报价，到安装收款", "合同、派单与经营数据，接着往下走",
        0xffeaf5f0, 0xff28735e);

    // The horizontal style gives a determinate 0–100 bar; the default style would show a spinner
    // that ignores setProgress.
    progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    progress.setMax(100);
    progress.setProgressTintList(ColorStateList.valueOf(0xffef832d));
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(MATCH_PARENT, dp(4));
    progressParams.topMargin = dp(24);
    content.addView(progress, progressParams);

    status = text("正在连接你的工作台…", 12, 0xff68788a, false);
    status.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams statusParams =
        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    statusParams.topMargin = dp(12);
    content.addView(status, statusParams);

    action = new Button(context);
    action.setText("正在准备…");
    action.setAllCaps(false);
    action.setTextColor(Color.WHITE);
    action.setTextSize(16);
    action.setTypeface(null, Typeface.BOLD);
    action.setBackground(round(0xffdf6c16, 14));
    // Starts disabled so it cannot be tapped until ready or failed enables it.
    action.setEnabled(false);
    LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(MATCH_PARENT, dp(52));
    actionParams.topMargin = dp(16);
    content.addView(action, actionParams);

    TextView footer = text("AI 视频生成需会员并按点数计费\n示例开发团队", 10, 0xff69798a, false);
    footer.setGravity(Gravity.CENTER);
    footer.setLineSpacing(dp(4), 1);
    LinearLayout.LayoutParams footerParams =
        new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    footerParams.topMargin = dp(18);
    content.addView(footer, footerParams);
  }

  /**
   * Puts every widget back to its initial state, including a progress of 0 and a visible bar, so
   * this can follow failed.
   */
  void loading() {
    setVisibility(VISIBLE);
    setAlpha(1f);
    status.setText("正在连接你的工作台…");
    progress.setVisibility(VISIBLE);
    progress.setProgress(0);
    action.setText("正在准备…");
    action.setEnabled(false);
  }

  /**
   * Does not restore the progress bar's visibility, so after failed hid it, calling ready without
   * loading first leaves the bar GONE.
   */
  void ready() {
    progress.setProgress(100);
    status.setText("准备好了，开始今天的工作吧");
    action.setText("进入窗云宝  →");
    action.setEnabled(true);
  }

  /**
   * Hides the bar instead of resetting it and enables the button with a reconnect label so the
   * same button can retry; message is shown exactly as given.
   */
  void failed(String message) {
    setVisibility(VISIBLE);
    setAlpha(1f);
    status.setText(message);
    progress.setVisibility(GONE);
    action.setText("重新连接");
    action.setEnabled(true);
  }

  /**
   * The number column is fixed at 35dp, while the text column has width 0 and weight 1 so it takes
   * all remaining width; the 9dp bottom margin spaces consecutive cards.
   */
  private void feature(String number, String title, String body, int color, int numberColor) {
    LinearLayout row = new LinearLayout(getContext());
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dp(15), dp(12), dp(15), dp(12));
    row.setBackground(round(color, 13));
    row.addView(text(number, 14, numberColor, true),
        new LinearLayout.LayoutParams(dp(35), WRAP_CONTENT));
    LinearLayout copy = new LinearLayout(getContext());
    copy.setOrientation(LinearLayout.VERTICAL);
    copy.addView(text(title, 15, 0xff26394b, true));
    TextView subtitle = text(body, 11, 0xff53677d, false);
    subtitle.setPadding(0, dp(5), 0, 0);
    copy.addView(subtitle);
    row.addView(copy, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    rowParams.bottomMargin = dp(9);
    content.addView(row, rowParams);
  }

  /**
   * setTextSize uses sp by default, so text follows the user's font scale, while margins and
   * padding go through dp.
   */
  private TextView text(String value, int size, int color, boolean bold) {
    TextView view = new TextView(getContext());
    view.setText(value);
    view.setTextSize(size);
    view.setTextColor(color);
    if (bold) {
      view.setTypeface(null, Typeface.BOLD);
    }
    return view;
  }

  private GradientDrawable round(int color, int radius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // radius is given in dp and converted here, e.g. 14 at density 2.0 gives 28 px corners.
    drawable.setCornerRadius(dp(radius));
    return drawable;
  }

  /**
   * Rounds to the nearest pixel: 28dp at density 2.75 gives 77 px, and 35dp at 1.5 gives 52.5,
   * which rounds to 53.
   */
  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}

package unnamed;

import com.mp.mnews.MnewsMidlet;

/**
 * Implements a basic Screen that provides paging between items via keys.
 */
public final class NewsScreen extends BaseScreen {

  private MnewsMidlet midlet;
  
  /**
   * Creates a new NewsScreen.
   * 
   * @param midlet
   *            The midlet that shows the previous and next news.
   */
  public NewsScreen(MnewsMidlet midlet) {
    super("Mnews");
    this.midlet = midlet;
  }

  /**
   * Implements the actions that happen, when the user presses a key. In this
   * case: -4 or "RIGHT" to jump to the next page. -3 or "LEFT" to jump to the
   * previous page. All other keys are handled by the base screen.
   * 
   * @param keyCode
   * @param actionCode
   * @return true if the key is handled.
   */
  public final boolean handleKey(int keyCode, int actionCode) {
    String keyName = DisplayManager.canvas.getKeyName(keyCode);
    if (keyName.equals("LEFT") || keyCode == -3) {
      midlet.showPreNews();
      return true;
    }
    if (keyName.equals("RIGHT") || keyCode == -4) {
      midlet.showNextNews();
      return true;
    }
    return super.handleKey(keyCode, actionCode);
  }
}

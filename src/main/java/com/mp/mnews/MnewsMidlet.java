/*
 * Runs a news-reader client on a mobile device. It holds one stream connection to a server, sends
 * XML requests framed by an HTTP-style POST header, and a background thread in run() reads each
 * reply, dispatches on its protocol type and builds the next screen. The screens are a list of
 * papers, category tabs, pages of short news, the full article, an image viewer, and confirm and
 * report dialogs. At start, init() builds the paper list with a wait gauge. startApp() then
 * connects and either registers or checks the stored client id, and a successful check requests
 * subscriptions. Both commandAction overloads change shared state: the current screen, prevDisplay
 * for going back, the category, news and link vectors, currentPage, lastNews and the static
 * article cache.
 */
package com.mp.mnews;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Action;
import unnamed.ConnectionFactory;
import unnamed.NewsItem;
import unnamed.Category;
import unnamed.TellFriendForm;
import unnamed.ResponseParser;
import unnamed.NewsScreen;
import unnamed.Styles;
import unnamed.ItemStateListener;
import unnamed.ResourceReader;
import unnamed.Subscription;
import unnamed.ImageLoader;
import unnamed.ReportBoard;
import unnamed.WaitGauge;
import unnamed.CommandListener;
import unnamed.Command;
import unnamed.ImageItem;
import unnamed.NewsLink;
import unnamed.BaseScreen;
import unnamed.FullNewsLoader;
import unnamed.TabbedForm;
import unnamed.IndexGroup;
import unnamed.ImageDownloader;
import unnamed.Item;
import unnamed.DisplayManager;
import unnamed.RegisterSender;
import unnamed.ScreenHelper;
import unnamed.MenuItem;
import unnamed.TextField;
import unnamed.StringChoice;
import unnamed.Displayable;
import unnamed.FullNews;
import unnamed.ItemCommandListener;
import unnamed.RecordStore;
import unnamed.StringTokenizer;

public class MnewsMidlet extends MIDlet implements ItemStateListener, CommandListener, Runnable, ItemCommandListener {

	/**
	 * Page size for getcontent requests: a page's startIndex is 5 times its zero-based number, so
	 * page 2 starts at 10.
	 */
	public final int NUM_OF_NEWS_PER_PAGE = 5;
	/**
	 * Labels for itemNext and itemBack, which are built once in init() and reused on every page.
	 */
	private final String nextString = "Tin tiếp theo >>";
	private final String backString = "<< Tin trước";
	final String helpFile = "/help.mex";
	/**
	 * Set in init() from DisplayManager; every screen change in this class goes through it.
	 */
	protected DisplayManager display;
	protected TabbedForm tabbedForm;
	private BaseScreen waitForm;
	/**
	 * Index in listNews of the article shown in the full news form; showNextNews and showPreNews
	 * wrap it around the list.
	 */
	private int lastNews = 0;
	/**
	 * Zero-based page of short news for the selected tab; it is reset to 0 when the tab or the
	 * chosen categories change.
	 */
	private int currentPage = 0;
	/**
	 * Title put at the top of the full news form; it is set before the article is fetched or taken
	 * from the cache.
	 */
	private String lastTitle = "";
	/**
	 * Timeout in milliseconds handed to ConnectionFactory when the stream connection opens.
	 */
	static final int TIMEOUT = 15 * 1000;
	/**
	 * NewsItem list from the last getcontent reply, in the same order as listShortNews, so one
	 * index selects both.
	 */
	private Vector listNews = new Vector();
	/**
	 * Every category from the last getcategories reply; the choose-category form offers this full
	 * set.
	 */
	private Vector listCat = new Vector();
	/**
	 * Categories currently shown as tabs; the tabbed form's selected index is an index into this
	 * vector.
	 */
	private Vector listTab = new Vector();
	/**
	 * NewsLink items shown on shortNewsForm; a link's position here is the position of its
	 * NewsItem in listNews.
	 */
	private Vector listShortNews = new Vector();
	/**
	 * checkConnected counts the link as live only when this and both streams are non-null;
	 * receiveMsg nulls all three on a read failure, which ends the run loop.
	 */
	StreamConnection connection = null;
	DataInputStream input = null;
	DataOutputStream output = null;
	/**
	 * Reader thread that runs run(); openConnection starts a new one only when none is alive.
	 */
	private Thread thread;
	private ReportBoard alert;
	/**
	 * Exclusive choice of "i/n" labels for the articles of the current page; it is attached to the
	 * full news form, and itemStateChanged turns a new selection into one step forward or back.
	 */
	private IndexGroup indexNews = new IndexGroup("", Choice.EXCLUSIVE, Styles.INDEX_NEWS);
	// commands
	private Command cmdOk = new Command("Chọn", Command.ITEM, 1);
	private Command CMD_EXIT = new Command("Thoát", Command.EXIT, 2);
	private Command CMD_BACK = new Command("Quay lại", Command.BACK, 2);
	private Command cmdNextNews = new Command("Tin tiếp theo", Command.ITEM, 1);
	private Command cmdBackNews = new Command("Tin trước", Command.ITEM, 1);
	private Command cmdRefresh = new Command("Tải lại", Command.SCREEN, 2);
	private Command cmdTellFriend = new Command("Giới thiệu cho bạn bè", Command.ITEM, 1);
	private Command CMD_UNREGISTER = new Command("Hủy dịch vụ", Command.SCREEN, 5);
	private Command cmdChooseCat = new Command("Chọn chủ đề", Command.ITEM, 1);
	private Command CMD_HELP = new Command("Trợ giúp", Command.SCREEN, 6);
	/**
	 * Paging links added below the short news by createListShortNews, as calcItem decides.
	 */
	private NewsLink itemNext = null;
	private NewsLink itemBack = null;
	protected NewsScreen fullNewsForm;
	public FullNews fullNews;
	/**
	 * listUrl, listImgCap and listSrcImg hold one entry per image of the current article, filled
	 * together by createFullNewsForm, so an image item's index in listImageItem picks its entry in
	 * each.
	 */
	private Vector listUrl = new Vector();
	private Vector listImgCap = new Vector();
	private Vector listSrcImg = new Vector();
	protected BaseScreen imgForm;
	/**
	 * Index into listSrcImg of the image shown in imgForm; the next and previous commands wrap it
	 * at both ends.
	 */
	private int imgIndex;
	/**
	 * Value returned by addImage for the image shown, used to delete that image before another is
	 * added.
	 */
	private int imgNum;
	private Image srcImage;
	private Command cmdNextImg = new Command("Next", Command.ITEM, 2);
	private Command cmdPreImg = new Command("Previous", Command.ITEM, 3);
	private ImageDownloader imageDownloader;
	
	/**
	 * Papers merged from the subscriptions, registered ones first; its indexes match
	 * listOfPapersItems.
	 */
	private Vector listOfPapers;
	private BaseScreen listOfPapersForm;
	/**
	 * One item per index of listOfPapers, so the item that fires a command maps back to its paper
	 * by position.
	 */
	private Item[] listOfPapersItems;
	private WaitGauge waitGauge;
	
	/**
	 * Keys in tmpRms for the stored client id and for the URL template used by check().
	 */
	public static String CLIENT_INFO = "client_info";
	public static String URL_CHECK = "url_check";
	/**
	 * Shared store keyed by strings: the client id, the check URL, and, under each paper id, that
	 * paper's saved category choice.
	 */
	public static RecordStore tmpRms = new RecordStore();
	private String clientId;
	private ReportBoard reportBoard;
	
	private StringChoice yesItm, cancelItm;
	/**
	 * Id of the paper last picked; it is the store key for that paper's saved categories.
	 */
	private String idSelected = "";
	
	/**
	 * Actions read after each subscriptions reply; when the unregister action's value is "0",
	 * requests use a subscription's unsubscribeId instead of its id.
	 */
	public Action methodRegister;
	public Action methodUnsubscriber;
	/**
	 * Header item holding the chosen paper's name; it is shown on the tab, short news, full news
	 * and image screens.
	 */
	private StringChoice itemString;
	
	/**
	 * URL for the status check, read from tmpRms when still null, with {0} and {1} replaced by the
	 * client id and version.
	 */
	private String urlcheck;
	
	private Vector listSubscription;
	static final String URL = "socket://10.151.190.49:2222";
	/**
	 * Screen that the back, cancel and OK actions return to from the wait, confirm and report
	 * screens.
	 */
	private Displayable prevDisplay;
	/**
	 * Subscription picked for the pending register or unregister request; getCurrentSubscription
	 * exposes it.
	 */
	private Subscription subscripReg;
	private StringChoice msgItm;
	private BaseScreen shortNewsForm;
	
	private ContentConnection connect;
	private DataInputStream iStrm;
	private ByteArrayOutputStream bStrm;
	private Image im;
	private String reloadString = "";
	private String preReloadString = "";
	/**
	 * When true, createFullNewsForm starts an ImageDownloader to fill in the article's images.
	 */
	private boolean isEnableImage = true;
	private BaseScreen confirmForm;
	/**
	 * One of the constants below; it decides what the yes item on the confirm form does.
	 */
	private int type_of_confirm = 0;
	/**
	 * Set by createReportBoard; when true, OK on the report board returns to the paper list
	 * instead of prevDisplay, and addPaperIntoForm may leave the current screen in place.
	 */
	private boolean isRefreshSubscription = false;

	/**
	 * Kinds of confirm prompt: register, unregister one paper, unregister all, quit, and update.
	 */
	static final int DANG_KY = 0;
	static final int HUY_DANG_KY = 1;
	static final int HUY_TAT_CA = 2;
	static final int THOAT = 3;
	static final int UPDATE = 4;
	private TellFriendForm tellFriendForm;
	private TextField txtField;
	private BaseScreen helpForm;
	private RegisterSender regisPaper;
	/**
	 * Set by refreshSubscription and cleared by the next addPaperIntoForm, so it affects only one
	 * subscriptions reply.
	 */
	private boolean isSend = false;
	/**
	 * Background loader for the articles of the current page; its cancelled flag is set whenever
	 * the page changes.
	 */
	protected FullNewsLoader fullLoader;
	/**
	 * Static map from news id to FullNews, shared with FullNewsLoader; it is cleared whenever the
	 * page, tab or category choice changes.
	 */
	private static Hashtable fullNewsCache = new Hashtable();
	public Timer timer = new Timer();
	/**
	 * Article count of the selected category, used to work out how many pages it has.
	 */
	private int num_of_news;
	private StringChoice regAllBt;
	private Vector listImageItem = new Vector();
	private String rs;
	/**
	 * Last catalog, page and article requests; refresh() resends the one that belongs to the
	 * screen shown.
	 */
	private String current_catalog = "";
	private String current_shortnews = "";
	private String current_fullnews = "";
	private Vector content;
	private BaseScreen chooseCatForm;
	private IndexGroup catGroup = new IndexGroup("", Choice.MULTIPLE);
	/**
	 * Flags from the last category choice, one per entry of listCat; they are handed back to
	 * createChooseCatForm.
	 */
	boolean selectedCat[];
	/**
	 * Categories the user chose, or that were restored from tmpRms; an empty vector means no
	 * choice has been made.
	 */
	Vector currentListCat = new Vector();
	/**
	 * Text after "|" in the check response; a value longer than one character triggers the update
	 * prompt after subscriptions arrive.
	 */
	private String LINK_UPDATE = "";
	public static int interval = 10;
	public static Vector listAds;
	/**
	 * Version substituted for {1} in the check URL.
	 */
	private String CURRENT_VERSION = "1.9.10";
	/**
	 * Popup of subscribed papers for the unregister prompt; its last entry stands for all papers.
	 */
	protected IndexGroup paperChoiceGroup = new IndexGroup("", Choice.POPUP, Styles.PAPER_CHOICE);
	/**
	 * Scratch Category reused by many methods; after any loop over categories it holds the last
	 * one visited.
	 */
	private Category tmpCat = new Category();
	public HttpConnection httpConnection;
	private StringChoice strength;
	private StringChoice availability;

	/**
	 * Builds the screens before the platform calls startApp.
	 */
	public MnewsMidlet() {
		init();
	}

	/**
	 * Builds the paper list with its commands, logo header and a wait gauge that stays until the
	 * papers arrive, and shows it at once. The next and back paging links are also made here, a
	 * single time; each new page adds the same two objects again.
	 */
	public void init() {

		listOfPapersForm = new BaseScreen("", Styles.LIST_OF_PAPERS);
		listOfPapersForm.addCommand(CMD_EXIT);
		listOfPapersForm.addCommand(cmdOk);
		listOfPapersForm.addCommand(cmdTellFriend);
		listOfPapersForm.addCommand(CMD_UNREGISTER);
		listOfPapersForm.addCommand(CMD_HELP);
		listOfPapersForm.setCommandListener(this);
		try {
			// If the logo cannot be loaded, the IOException is ignored and the screen has no
			// header.
			ImageItem logo = new ImageItem("", Image.createImage("/Mnews.png"), 1, "MNews");
			if (Styles.FONT != null) {
				logo.setFont(Styles.FONT);
			}
			listOfPapersForm.setHeader(logo);
		} catch (IOException e) {

		}
		waitGauge = new WaitGauge("Đang tải...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, Styles.WAIT_GAUGE);
		listOfPapersForm.addItem(waitGauge);

		display = DisplayManager.getDisplay(this);
		display.setCurrent(listOfPapersForm);

		itemNext = new NewsLink(null, nextString, null, Styles.NEXT_LINK);
		itemBack = new NewsLink(null, backString, null, Styles.NEXT_LINK);
		itemNext.setItemCommandListener(this);
		itemNext.setDefaultCommand(cmdOk);
		itemBack.setItemCommandListener(this);
		itemBack.setDefaultCommand(cmdOk);
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected void pauseApp() {

	}

	/**
	 * Connects first, so that register() or check() can send. A stored client id goes to check(),
	 * which requests subscriptions when the server accepts it. regisPaper is made only after these
	 * calls return, and every reply is handled later on the reader thread.
	 */
	protected void startApp() {
		if (display != null)
			display.setCurrent(listOfPapersForm);
		this.openConnection();
		if (!isRegisted())
			register();
		else
			check(clientId, true);
		regisPaper = new RegisterSender(this);
	}

	/**
	 * Sends only when already connected; the reply's "register" branch in run() takes the new id
	 * and checks it.
	 */
	public void register() {
		if (checkConnected())
			sendMsg("<protocol type=\"register\"/>");
	}
	
	/**
	 * Also loads clientId as a side effect. The result is true only for a non-empty stored id; a
	 * null value throws inside the try, and that also yields false.
	 */
	public boolean isRegisted() {
		try {
			this.clientId = (String)tmpRms.get(CLIENT_INFO);
			if (clientId.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Creates the board a single time, with no timeout, and then only swaps its text. prevDisplay
	 * is not updated while the wait form is showing, so OK later returns to the screen before the
	 * wait.
	 */
	public void createReportBoard(String mesage, boolean isRefreshSubscription) {
		if (reportBoard == null) {
			reportBoard = new ReportBoard("", Styles.REPORT_BOARD);
			reportBoard.setText(mesage);
			reportBoard.setTimeout(Alert.FOREVER);
			reportBoard.setCommandListener(this);
		} else {
			reportBoard.setText(mesage);
		}
		if ((display.getCurrent() != waitForm))
			prevDisplay = display.getCurrent();
		if (prevDisplay != null) {
			display.setCurrent(prevDisplay);
		}
		this.isRefreshSubscription = isRefreshSubscription;
		display.setCurrent(reportBoard);
	}

	/**
	 * The form is rebuilt for every unregister prompt because the list of subscribed papers can
	 * change; other kinds reuse the form and only replace the message. On an unregister prompt
	 * with no subscribed paper, a report is shown instead and the form is dropped, so the next
	 * call rebuilds it.
	 */
	public void createConfirmForm(String mesage, int type_of_confirm) {
		if ((waitForm != null) && (display.getCurrent() != waitForm))
			prevDisplay = display.getCurrent();

		if ((confirmForm == null) || (type_of_confirm == HUY_DANG_KY)) {
			confirmForm = new BaseScreen("", Styles.CONFIRM);
			msgItm = new StringChoice("", mesage);
			confirmForm.addItem(msgItm, Styles.CONFIRM_ITEM);
			if (type_of_confirm == HUY_DANG_KY) {
				paperChoiceGroup.clear();
				if (listOfPapers != null) {
					int size = listOfPapers.size();
					for (int i = 0; i < size; i++) {
						MenuItem paper = (MenuItem) listOfPapers.elementAt(i);
						if (paper.subscribed) {
							paperChoiceGroup.append(paper.name, null, Styles.CHOICE_PAPER);
						}
					}
				}
				if (paperChoiceGroup.size() <= 0) {
					confirmForm = null;
					createReportBoard("Bạn chưa đăng ký đọc báo nào!", false);
					return;
				}
				// The last entry means all papers; getSubscriptionChoiceToUnregister treats the
				// last index as that choice.
				paperChoiceGroup.append("Tất cả các báo", null, Styles.CHOICE_PAPER);

				confirmForm.addItem(paperChoiceGroup);
			}
			yesItm = new StringChoice("", "Đồng Ý", 2, Styles.CHOICE_ITEM);
			yesItm.setDefaultCommand(cmdOk);
			yesItm.setItemCommandListener(this);
			
			cancelItm = new StringChoice("", "Hủy bỏ", 2, Styles.CHOICE_ITEM);
			cancelItm.setDefaultCommand(cmdOk);
			cancelItm.setItemCommandListener(this);
			
			confirmForm.addItem(yesItm);
			confirmForm.addItem(cancelItm);
			
			confirmForm.addCommand(cmdOk);
			confirmForm.addCommand(CMD_BACK);
			confirmForm.setCommandListener(this);
		} else {
			try {
				// The paper choice is added right after the message item at index 0, so index 1 is
				// where an unregister prompt left it; a form with fewer items throws, and the
				// exception is ignored.
				if (confirmForm.getItem(1).equals(paperChoiceGroup))
					confirmForm.deleteItem(1);
			} catch (Exception e) {}
			msgItm.setText(mesage);
		}
		this.type_of_confirm = type_of_confirm;
		// Focus goes to the paper choice for an unregister prompt and to the yes item otherwise.
		if (type_of_confirm == HUY_DANG_KY) {
			paperChoiceGroup.show(display);
		} else {
			yesItm.show(display);
		}
		display.setCurrent(confirmForm);
	}

	/**
	 * Rebuilds the paper list in two passes: subscribed papers under a section label, then the
	 * others. The others follow either a second label or, when nothing is subscribed, a button
	 * that registers every paper. Items are stored at their paper's own index, so papers A
	 * (subscribed), B (not), C (subscribed) give slots [A, B, C] while the form shows A, C, then
	 * B. A null paper stops the pass it is in.
	 */
	public void addPaperIntoForm(Vector papers) {
		if ((papers != null) && (listOfPapersForm != null)) {
			listOfPapersForm.clear();
			listOfPapersItems = new StringChoice[papers.size()];
			if ((papers != null) && (listOfPapersForm != null)) {
				int numSubscribed = 0, subscribed = 0, unSubscribed = 0;
				int size = papers.size();
				listOfPapersForm.clear();
				listOfPapersItems = new Item[size];
				
				// The list comes to the front unless both isRefreshSubscription and isSend are
				// true, which keeps the user's current screen during a subscription refresh.
				if (!isRefreshSubscription)	{
					display.setCurrent(listOfPapersForm);
				}
				if (!isSend)
					display.setCurrent(listOfPapersForm);
				isSend = false;
				
				for (int i = 0; i < size; i++) {
					MenuItem paper = (MenuItem) papers.elementAt(i);
					if (paper == null) 
						break;
					if (paper.subscribed) {
						if (subscribed == 0)	{
							listOfPapersForm.addText("BÁO ĐÃ ĐĂNG KÝ", Styles.SECTION_LABEL);
							subscribed = 1;
						}
						StringChoice paperItm = new StringChoice(null, paper.name, 2, Styles.PAPER_ITEM);
						paperItm.setDefaultCommand(cmdOk);
						paperItm.setItemCommandListener(this);
						try {
							listOfPapersItems[i] = paperItm;
						} catch (Exception e) {
							e.printStackTrace();
						}
						listOfPapersForm.addItem(paperItm, Styles.PAPER_ITEM);
						numSubscribed++;
					}
				}
				// An odd subscribed count gets a blank item so that the count becomes even before
				// the next section; for example, 3 papers get one pad.
				if (numSubscribed % 2 != 0) {
					listOfPapersForm.addItem(new StringChoice(null, " "), null);
				}
				for (int i = 0; i < size; i++) {
					MenuItem paper = (MenuItem) papers.elementAt(i);
					if (paper == null)	
						break;
					if (!paper.subscribed) {
						if (unSubscribed == 0)	{
							if (subscribed != 0) 
								listOfPapersForm.addText("BÁO CHƯA ĐĂNG KÝ", Styles.SECTION_LABEL);
							else {
								regAllBt = new StringChoice("", "ĐĂNG KÝ ĐỌC TẤT CẢ CÁC BÁO", 2);
								regAllBt.setDefaultCommand(cmdOk);
								regAllBt.setItemCommandListener(this);
								listOfPapersForm.addItem(regAllBt, Styles.REGISTER_ALL);
							}
							unSubscribed = 1;
						}
						StringChoice paperItm = new StringChoice(null, paper.name, 2, Styles.PAPER_ITEM);
						paperItm.setDefaultCommand(cmdOk);
						paperItm.setItemCommandListener(this);
						try {
							listOfPapersItems[i] = paperItm;
						} catch (Exception e) {
							e.printStackTrace();
						}
						listOfPapersForm.addItem(paperItm, Styles.PAPER_ITEM_UNSUB);
					}
				}
				System.gc();
			}
		}
	}

	/**
	 * Opens LINK_UPDATE through platformRequest and then quits; a failing request returns and
	 * leaves the application running.
	 */
	protected void update() {
		if ((LINK_UPDATE == null) && LINK_UPDATE.length() <= 0)
			return;
		try {
			platformRequest(LINK_UPDATE);
			quit();
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Handles an item activated on the current screen. On the paper list, a subscribed paper
	 * fetches its categories and an unsubscribed one asks to register with the first matching
	 * subscription's price. On the full news form, an image item opens the image viewer. On the
	 * confirm form, yes acts on the prompt type. On the short news form, an item pages or opens an
	 * article. Every exception is swallowed.
	 */
	public void commandAction(Command c, Item item) {
		try {
			Displayable d = display.getCurrent();
			
			if ((d == reportBoard) && (prevDisplay == listOfPapersForm)) 
				notifyDestroyed();
			if (d == this.listOfPapersForm) {
				if (item != regAllBt) {
					for (int i = 0, size = listOfPapersItems.length; i < size; i++) {
						if (item == listOfPapersItems[i]) {
							
							// Guards against listOfPapers having been replaced by a shorter list
							// since the items were built.
							if (i >= listOfPapers.size()) {
								return;
							}
							
							MenuItem paper = (MenuItem) listOfPapers.elementAt(i);
							this.idSelected = paper.id;
							if (paper.subscribed) {
								createFormWait();
								// Saved so that refresh on the tab screen can resend the same
								// catalog request.
								this.current_catalog = "<protocol type=\"getcategories\"><newspaper>" + idSelected
										+ "</newspaper></protocol>";
								sendMsg("<protocol type=\"getcategories\"><newspaper>" + idSelected
										+ "</newspaper></protocol>");
								itemString = new StringChoice(null, paper.name, Styles.FONT);
							} else {//xử lý đăng ký báo
								if ((listSubscription != null) && !listSubscription.isEmpty()) {
									for (int j = 0, size1 = listSubscription.size(); j < size1; j++) {
										Subscription subscrip = (Subscription) listSubscription.elementAt(j);
										if (subscrip.matches(idSelected)) {
											subscripReg = subscrip;
											createConfirmForm("Bạn có muốn đăng ký đọc báo " + paper.name + " với giá cước là "+ subscripReg.price + " vnđ/ngày", DANG_KY);
											break;
										}
									}
								}
							}
							break;
						}
					}
				} else {
					// The register-all button always offers the subscription with the highest
					// priority.
					if ((listSubscription != null) && (listSubscription.size() > 0)) {
						subscripReg = getMaxSubscription();
						createConfirmForm("Bạn có muốn đăng ký đọc tất cả các báo với giá cước là "+ subscripReg.price + " vnđ/ngày ?", DANG_KY);
					}
				}
			}
			if (d == fullNewsForm) {
				createFormWait();
				// An image item's position in listImageItem matches listSrcImg and listImgCap; an
				// item not in the list gives -1, elementAt throws, and the outer catch drops the
				// action.
				imgIndex = listImageItem.indexOf(item);
				srcImage = ImageLoader.loadImage((String) listSrcImg.elementAt(imgIndex));
				createDisplayImageForm((String) listImgCap.elementAt(imgIndex), srcImage);
			}
			if (d == confirmForm) {
				if (item == yesItm) {
					switch (type_of_confirm) {
						case DANG_KY:
							display.setCurrent(listOfPapersForm);
							// A registration request is sent only when the subscription is not
							// already registered.
							if (!subscripReg.registered)
								regisPaper.sendRegistration(clientId, subscripReg.id, false);
							break;
						case HUY_DANG_KY:
							unRegister();
							break;
						case HUY_TAT_CA:
							display.setCurrent(listOfPapersForm);
							subscripReg = getMaxSubscription();
							if (subscripReg != null) {
								// The unregister action's value "0" selects unsubscribeId; in
								// every other case the subscription's own id is sent.
								if ((methodUnsubscriber != null) && methodUnsubscriber.getValue().equals("0"))
									regisPaper.sendRegistration(clientId, subscripReg.unsubscribeId, true);
								else
									regisPaper.sendRegistration(clientId, subscripReg.id, true);
							}
							break;
						case THOAT:
							quit();
							break;
						case UPDATE:
							update();
							break;
						default:
							display.setCurrent(prevDisplay);
							break;
					}
				} else if (item == cancelItm) {
					if (prevDisplay != null)	
						display.setCurrent(prevDisplay);
					else	
						display.setCurrent(listOfPapersForm);
				}
			}
			if (d == shortNewsForm) {
				int size = listShortNews.size();
				// Next page: clears the cache and both news lists, cancels the background loader
				// and requests page currentPage + 1 of the selected tab's category. For example,
				// on page 1 the request asks for startIndex 10 and count 5. currentPage is raised
				// right after sending, and run() passes it to createListShortNews when the reply
				// arrives.
				if (itemNext.equals(item)) {
					createFormWait();
					MnewsMidlet.fullNewsCache.clear();
					delListNews();
					delListShortNews();
					fullLoader.cancelled = true;
					int index = tabbedForm.getSelectedIndex();
					// An out-of-range tab index keeps whatever category tmpCat already holds.
					if ((index >= 0) && (index < listTab.size()))	
						tmpCat = (Category) listTab.elementAt(index);
					num_of_news = tmpCat.count;
					int startIndex = NUM_OF_NEWS_PER_PAGE * (currentPage + 1);
					createFormWait();
					current_shortnews = "<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
								+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>";
					sendMsg("<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
							+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>");
					currentPage++;
				} else if (itemBack.equals(item)) {
					createFormWait();
					delListNews();
					delListShortNews();
					fullLoader.cancelled = true;
					int index = tabbedForm.getSelectedIndex();
					if ((index >= 0) && (index < listTab.size()))	
						tmpCat = (Category) listTab.elementAt(index);
					num_of_news = tmpCat.count;
					// Previous page mirrors the next page with currentPage - 1; from page 2 it
					// asks for startIndex 5. The cache is not cleared on this path.
					int startIndex = NUM_OF_NEWS_PER_PAGE * (currentPage - 1);
					createFormWait();
					current_shortnews = "<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
								+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>";
					sendMsg("<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
							+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>");
					currentPage--;
				} else {
					if (size > 0) {
						NewsLink news = null;
						NewsItem newsItem = null;
						for (int i = 0; i < size; ++i) {
							news = (NewsLink) listShortNews.elementAt(i);
							if (news == null)	
								break;
							// The link's index i also picks its NewsItem, since both lists are
							// filled in the same order. A cached article is shown at once;
							// otherwise the wait form shows while it is fetched. The request is
							// always saved for refresh.
							if (news.equals(item)) {
								if (listNews != null) 
									newsItem = (NewsItem) listNews.elementAt(i);
								lastNews = i;
								lastTitle = newsItem.title;
								if (MnewsMidlet.fullNewsCache.containsKey(newsItem.id)) {		
									fullNews = (FullNews) (MnewsMidlet.fullNewsCache.get(newsItem.id));
									createFullNewsForm();
								} else {
									createFormWait();
									sendMsg("<protocol type=\"readcontent\"><content>" + newsItem.id + "</content></protocol>");
								}
								current_fullnews = "<protocol type=\"readcontent\"><content>" + newsItem.id + "</content></protocol>";
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses a single image screen, clearing it and then adding the paper header, caption and
	 * image. The index of the added image is kept so that showNextImage and showPreviousImage can
	 * replace it.
	 */
	private void createDisplayImageForm(String caption, Image img) {
		if (imgForm == null) {
			imgForm = new BaseScreen("");
			imgForm.addCommand(CMD_BACK);
			imgForm.addCommand(cmdNextImg);
			imgForm.addCommand(cmdPreImg);
			imgForm.setCommandListener(this);
		} else {
			imgForm.clear();
		}
		imgForm.setHeader(itemString);
		imgForm.addText(caption, Styles.TITLE);
		imgNum = imgForm.addImage(img, Styles.IMG);
		display.setCurrent(imgForm);
	}

	/**
	 * Requests the client's subscriptions; isSend makes the reply's addPaperIntoForm take part in
	 * deciding whether to bring the paper list forward.
	 */
	public void refreshSubscription() {
		sendMsg("<protocol type=\"getsubscriptions\"><client>" + clientId + "</client></protocol>");

		reloadString = "<protocol type=\"getsubscriptions\"><client>" + clientId + "</client></protocol>";

		preReloadString = reloadString;

		isSend = true;
	}

	public Subscription getCurrentSubscription() {
		return this.subscripReg;
	}

	/**
	 * Returns the subscription with the highest getPriority, keeping the earliest on a tie:
	 * priorities 1, 3, 3 give the first 3. Returns null when there are no subscriptions.
	 */
	private Subscription getMaxSubscription() {
		if ((listSubscription != null) && (listSubscription.size() > 0)) {
			Subscription max = (Subscription) listSubscription.elementAt(0);
			for (int i = 1, size = listSubscription.size(); i < size; ++i) {
				Subscription subs = (Subscription) listSubscription.elementAt(i);
				if (subs.getPriority() > max.getPriority())
					max = subs;
			}
			return max;
		}
		return null;
	}

	/**
	 * The last popup entry means all papers and returns the top-priority subscription. Any other
	 * entry is matched to a paper by name, ignoring case, and then to the first subscription that
	 * covers that paper id and is not the top one. Null means nothing matched. It relies on
	 * listOfPapers and listSubscription, which run() sets together.
	 */
	private Subscription getSubscriptionChoiceToUnregister() {
		if (paperChoiceGroup != null) {
			Subscription maxSubscrip = getMaxSubscription();
			if (paperChoiceGroup.getSelectedIndex() == paperChoiceGroup.size() - 1) {
				return maxSubscrip;
			}
			String s = paperChoiceGroup.getString(paperChoiceGroup.getSelectedIndex());
			for (int i = 0, size = listOfPapers.size(); i < size; ++i) {
				MenuItem paper = (MenuItem) listOfPapers.elementAt(i);
				if (!s.equalsIgnoreCase(paper.name))
					continue;
				String idPaper = paper.id;
				for (int j = 0, size1 = listSubscription.size(); j < size1; ++j) {
					Subscription subs = (Subscription) listSubscription.elementAt(j);
					if (subs.matches(idPaper) && !subs.id.equalsIgnoreCase(maxSubscrip.id))
						return subs;
				}
				break;
			}
		}
		return null;
	}

	/**
	 * Replaces every non-overlapping occurrence, left to right: "a{0}b{0}" with "{0}" → "X" gives
	 * "aXbX". The subject must not be empty, because indexOf("") finds the same position every
	 * time and the loop never advances.
	 */
	public String stringReplace(String source, String subject, String object) {
		StringBuffer rslt = new StringBuffer();
		int index = source.indexOf(subject);
		int currentPos = 0;
		int subjLenth = subject.length();
		// StringBuffer shifting
		while (index != -1) {
			rslt.append(source.substring(currentPos, index)).append(object);
			currentPos = index + subjLenth;
			index = source.indexOf(subject, currentPos);
		}
		rslt.append(source.substring(currentPos, source.length()));
		return rslt.toString();
	}

	/**
	 * Handles commands on whole screens. Refresh is checked first and applies to any screen; the
	 * rest are routed by the screen they came from. The help and report board checks come after
	 * that routing and run on their own.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == cmdRefresh) {
			refresh();
			return;
		}
		if (d == listOfPapersForm) {
			if (c == cmdOk) {

			} else if (c == CMD_BACK) {
				display.setCurrent(listOfPapersForm);
			} else if (c == CMD_EXIT) {
				createConfirmForm("Bạn có muốn thoát không ?", THOAT);
			} else if (c == cmdTellFriend) {
				createTellFriendForm();
			} else if (c == CMD_UNREGISTER) {
				// When the top-priority subscription is registered, the prompt cancels everything;
				// otherwise, and when there are no subscriptions, the user picks one paper.
				Subscription subscrip = getMaxSubscription();
				if (subscrip != null) {
					if (subscrip.registered)
						createConfirmForm("Bạn có muốn hủy tất cả các báo đã đăng ký không?", HUY_TAT_CA);
					else
						createConfirmForm("Bạn có muốn hủy báo", HUY_DANG_KY);
				} else {
					createConfirmForm("Bạn có muốn hủy báo", HUY_DANG_KY);
				}
			} else if (c == CMD_HELP) {
				createHelpForm();
			}	
		} else if (d == waitForm) {
			if (c == CMD_BACK) {
				display.setCurrent(prevDisplay);
			} else if (c == CMD_EXIT) {
				createConfirmForm("Bạn có muốn thoát không ?", THOAT);
			}
		} else if (d == tabbedForm) {
			// Leaving the tabs drops the categories, news, cache and paging, so reopening a paper
			// starts from a fresh catalog.
			if (c == CMD_BACK) {
				tabbedForm.clear();
				this.listCat.removeAllElements();
				delListNews();
				delListShortNews();
				MnewsMidlet.fullNewsCache.clear();
				currentPage = 0;
				display.setCurrent(listOfPapersForm);
			} else if (c == cmdOk) {
				// A new tab starts at page 0, so the first request always asks for startIndex 0
				// and count 5.
				int selectedIndex = tabbedForm.getSelectedIndex();
				MnewsMidlet.fullNewsCache.clear();
				delListNews();
				delListShortNews();
				currentPage = 0;
				
				tmpCat = (Category) listTab.elementAt(selectedIndex);
				num_of_news = tmpCat.count;
				int startIndex = NUM_OF_NEWS_PER_PAGE * currentPage;
				createFormWait();
				current_shortnews = "<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
							+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>";
				sendMsg("<protocol type=\"getcontent\"><category>" + tmpCat.key + "</category>" + "<startIndex>" + startIndex + "</startIndex>"
						+ "<count>" + NUM_OF_NEWS_PER_PAGE + "</count>" + "</protocol>");

				if (indexNews != null)
					indexNews.setLabel(tmpCat.title);

			} else if (c == cmdChooseCat) {
				createChooseCatForm(this.listCat, this.selectedCat);
			}
		} else if (d == fullNewsForm) {
			if (c == CMD_BACK) {
				display.setCurrent(shortNewsForm);
			} else if (c == cmdNextNews) {
				showNextNews();
			} else if (c == cmdBackNews) {
				showPreNews();
			}
		} else if (d == alert) {
			if (c == CMD_EXIT) {
				createConfirmForm("Bạn có muốn thoát không ?", THOAT);
			}
		} else if (d == imgForm) {
			if (c == CMD_BACK) {
				imgForm.clear();
				display.setCurrent(fullNewsForm);
			} else if (c == cmdNextImg) {
				showNextImage();
			} else if (c == cmdPreImg) {
				showPreviousImage();
			}
		} else if (d == confirmForm) {
			if (c == CMD_BACK) {
				if (prevDisplay != null)
					display.setCurrent(prevDisplay);
				else {
					display.setCurrent(listOfPapersForm);
				}
			} else if ((c == cmdOk) && (type_of_confirm == HUY_DANG_KY)) {
				display.setCurrent(listOfPapersForm);
				subscripReg = getSubscriptionChoiceToUnregister();
				if (subscripReg != null) 	{
					if ((methodUnsubscriber != null) && methodUnsubscriber.getValue().equals("0"))
						regisPaper.sendRegistration(clientId, subscripReg.unsubscribeId, true);
					else
						regisPaper.sendRegistration(clientId, subscripReg.id, true);
				}
			}
		} else if (d == shortNewsForm) {
			if (c == CMD_BACK) {
				display.setCurrent(tabbedForm);
			}
		} else if (d == chooseCatForm) {
			if (c == CMD_BACK) {
				display.setCurrent(tabbedForm);
			} else if (c == cmdOk) {
				// Stores the user's category choice and rebuilds the tabs from it. It first clears
				// the news state, cancels the timer and stops the loader. Each chosen category is
				// then written as "id-key-title-count." and the string is stored under the paper
				// id, replacing the old value; category 3 with key k, title T and count 20 gives
				// "3-k-T-20.". run() splits this format again when the paper's categories next
				// arrive.
				delListNews();
				delListShortNews();
				MnewsMidlet.fullNewsCache.clear();
				currentPage = 0;
				timer.cancel();
				if (this.fullLoader != null) {
					fullLoader.cancelled = true;
					fullLoader = null;
				}
				selectedCat = new boolean[listCat.size()];
				catGroup.getSelectedFlags(selectedCat);
				if (!currentListCat.isEmpty())
					currentListCat.removeAllElements();
				currentListCat = new Vector();
				String currentCat = "";
				for (int i = 0; i < selectedCat.length; i++) {
					if (selectedCat[i]) {
						if ((i >= 0) && (i < listCat.size())) {
							tmpCat = (Category) listCat.elementAt(i);
						}
						currentListCat.addElement(tmpCat);
						currentCat = currentCat + tmpCat.id + "-" + tmpCat.key + "-" + tmpCat.title + "-" +  tmpCat.count + "." ;
					}
				}
				try {
					try {
						// The old value is deleted before saving, and a failed delete is ignored
						// so that the save still runs.
						tmpRms.delete(idSelected);
					} catch (IOException e) {
						
					}
					tmpRms.save(currentCat, idSelected);
				} catch (IOException e) {
					
				}

				createListTab(currentListCat);
			}
		}
		if (d == helpForm) {
			display.setCurrent(listOfPapersForm);
		}
		
		// ReportBoard may answer with its own BUTTON_OK as well as cmdOk, so both are accepted.
		if ((d == reportBoard) && (c == cmdOk || c == ReportBoard.BUTTON_OK)) {
			if (isRefreshSubscription)
				display.setCurrent(listOfPapersForm);
			else
				display.setCurrent(prevDisplay);
		}
	}

	/**
	 * The finally block makes notifyDestroyed run even when a close throws, since a return inside
	 * catch still passes through finally.
	 */
	public void quit() {
		try {
			input.close();
			output.close();
			connection.close();
		} catch (Exception ex) {
			return;
		} finally {
			notifyDestroyed();
		}
	}

	/**
	 * A wrap is tested first: with 5 articles on the last one (index 4), picking 1/5 moves forward
	 * to index 0. In other cases the direction comes from comparing with lastNews, and every call
	 * moves only one step, so a jump from index 1 to 3 shows article 2.
	 */
	public void itemStateChanged(Item item) {
		if (item == indexNews) {
			if (indexNews.getSelectedIndex() == 0 && lastNews == listNews.size() - 1) {
				showNextNews();
			} else if (indexNews.getSelectedIndex() == listNews.size() - 1 && lastNews == 0) {
				showPreNews();
			} else if (indexNews.getSelectedIndex() < lastNews)
				showPreNews();
			else if (indexNews.getSelectedIndex() > lastNews)
				showNextNews();
		}
	}

	/**
	 * The wait screen is created once with Exit; on later calls, once prevDisplay is set, Exit is
	 * swapped for Back so the user can leave the wait. prevDisplay is updated here only when the
	 * wait replaces the confirm form.
	 */
	public void createFormWait() {
		if (waitForm == null) {
			waitForm = new BaseScreen("Kích hoạt chương trình", Styles.FORM_ACTIVATE);
			waitGauge = new WaitGauge("Đang tải...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, Styles.WAIT_GAUGE);
			waitForm.addItem(waitGauge);
			waitForm.addCommand(CMD_EXIT);
		} else {
			if (prevDisplay != null) {
				waitForm.removeCommand(CMD_EXIT);
				waitForm.addCommand(CMD_BACK);
			}
		}
		waitForm.setCommandListener(this);
		if ((waitForm != null) && (display.getCurrent() == confirmForm))    
			prevDisplay = display.getCurrent();
		display.setCurrent(waitForm);
	}

	/**
	 * Does nothing when already connected. The server comes from the "Mnews-Server" application
	 * property, else from the URL constant. On failure, the user is asked whether to quit.
	 */
	public void openConnection() {
		
		if (checkConnected()) {
			return;
		}
		
		try {
			connection = (StreamConnection)ConnectionFactory.openConnection(getAppProperty("Mnews-Server") != null ? getAppProperty("Mnews-Server") : URL, Connector.READ_WRITE, TIMEOUT);
	    	input = connection.openDataInputStream();
	    	output = new DataOutputStream(connection.openOutputStream());
	    	if (thread == null || ! thread.isAlive()) {
	    		thread = new Thread(this);
	    		thread.start();
	    	}
	    }
	    catch (IOException ex) {
	    	closeConnection();
	    	createConfirmForm("Không thể kết nối tới server. Bạn vui lòng kiểm tra lại cài đặt mạng. Bạn có muốn thoát không ?", THOAT);
	    }
	}
	
	/**
	 * A single try means the first failing close skips the rest; the fields are left set, and
	 * receiveMsg nulls them itself after calling this.
	 */
	private void closeConnection() {
		try {
			connection.close();
			input.close();
			output.close();
		} catch (Exception e) {
		}
	}

	public boolean checkConnected() {
		if ((connection == null) || (input == null) || (output == null))
			return false;
		return true;
	}

	/**
	 * Reconnects first if needed and, when a client id is known, re-checks it without fetching
	 * subscriptions. Content-Length counts UTF-8 bytes, not characters, so "<a/>" gives 4 and each
	 * Vietnamese letter can add more than one byte. Write errors are dropped without notice.
	 */
	public void sendMsg(String msg) {
		if (!checkConnected()) {
			openConnection();
			if (clientId != null)
				check(clientId, false);
		}
		
		try {
			String request = "POST / HTTP/1.1 " + "\r\n" + "Content-Type: text/xml;charset=utf-8" + "\r\n" + "Content-Length: "
					+ msg.getBytes("UTF-8").length + "\r\n\r\n" + (msg);
			output.write(request.getBytes("UTF-8"));
			output.flush();
		} catch (Exception ex) {
			return;
		}
	}
	
	/**
	 * Same framing as sendMsg, but posts to the given path suffix.
	 */
	public void sendHttpMsg(String sufix, String msg) {
		if (!checkConnected()) {
			openConnection();
			if (clientId != null)
				check(clientId, false);
		}
		
		try {
			String request = "POST /" + sufix + " HTTP/1.1 " + "\r\n" + "Content-Type: text/xml;charset=utf-8" + "\r\n" + "Content-Length: "
					+ msg.getBytes("UTF-8").length + "\r\n\r\n" + (msg);
			output.write(request.getBytes("UTF-8"));
			output.flush();
		} catch (Exception ex) {
			return;
		}
	}
	
	/**
	 * Reads chunks until the text holds a closing protocol tag or a ping message. Each chunk reads
	 * characters until available() reports nothing buffered. The text before the first "<protocol"
	 * is cut, which drops any header lines. End of stream throws, closes and nulls the connection,
	 * and returns whatever was read so far; an unconnected call returns "".
	 */
	public String receiveMsg() {
		if (!checkConnected())
			return "";
		String mes = "";
	
		try {
			while ((mes.indexOf("</protocol") < 0) && (mes.indexOf("<protocol type=\"ping\"") < 0)) {
				StringBuffer str = new StringBuffer();
				int i = 0;
				while (true) {
					i = ResourceReader.readChar(input);
					if (i == -1)
						throw new IOException();
					str.append((char)i);
					if (input.available() <= 0)
						break;
				}
				mes += str.toString();
				
				if (!checkConnected())
					break;
			}
		
			
	    	if (mes.indexOf("<protocol") != -1) 
				return (mes.substring(mes.indexOf("<protocol"), mes.length()));
			return mes;
		} catch (Exception ex) {
			closeConnection();
			connection = null;
			input = null;
			output = null;
			return mes;
		}
	}

	/**
	 * Reader loop that lasts while connected: it waits a second, blocks on receiveMsg and
	 * dispatches on the reply's type. Replies of 5 characters or fewer are skipped. An exception
	 * aborts only the current reply, and the loop ends once receiveMsg has cleared the connection.
	 */
	public void run() {
		while (checkConnected()) {
			try {
				Thread.sleep(1000);
				String line = receiveMsg();
				if ((line != null) && (line.length() > 5)) {
					String type = ResponseParser.parseType(line);
					if (type.equalsIgnoreCase("getcategories")) {
						this.listCat.removeAllElements();
						listCat = ResponseParser.parseCategories(line);
						if (listCat != null) {
							String savedCats = "";
							try {
								savedCats = (String) tmpRms.get(this.idSelected);
							} catch (IOException e) {
								
							}
							// A saved choice for this paper replaces the server's list as the
							// tabs. "3-k-T-20.5-m-U-8." splits on "." into two strings, and each
							// splits on "-" into id, key, title and count.
							if (!savedCats.equalsIgnoreCase("")) {
								Vector catStrings = new Vector();
								Vector res = new Vector();
								StringTokenizer tokenCats = new StringTokenizer(savedCats, ".");
								while (tokenCats.hasMore) {
									catStrings.addElement(tokenCats.nextToken());
								}
								for (int i = 0, size = catStrings.size(); i < size; i++) {
									if ((i >= 0) && (i < size)) {
										String catString = (String) catStrings.elementAt(i);
										StringTokenizer tokenCat = new StringTokenizer(catString, "-");
										Category currentCat = null;
										if (tokenCat.hasMore) {
											currentCat = new Category(tokenCat.nextToken(), tokenCat.nextToken(), tokenCat.nextToken(), Integer.parseInt(tokenCat.nextToken()));
										}
										tmpCat = currentCat;
										res.addElement(tmpCat);
									}
								}
								this.currentListCat.removeAllElements();
								this.currentListCat = res;
								createListTab(res);
							} else {
								createListTab(listCat);
							}
						}
					}
					if (type.equalsIgnoreCase("getcontent")) {
						// A new loader is made for each page, sharing the static cache, so the
						// page's articles can be fetched ahead of time.
						this.listNews = ResponseParser.parseItems(line);
						if (listNews != null) {
							createListShortNews(listNews, currentPage);
							fullLoader = new FullNewsLoader(listNews, fullNewsCache, this);
						}
					}

					if (type.equalsIgnoreCase("readcontent")) {
						this.fullNews = ResponseParser.parseArticle(line);
						if (fullNews != null) {
							createFullNewsForm();
							if (fullLoader == null) {
								fullLoader = new FullNewsLoader(listShortNews, fullNewsCache, this);
							}
							// The article is shown first; the loader then works from the article's
							// base URL, created here if a page was never loaded.
							fullLoader.load(fullNews.getBaseUrl(), fullNews);
						}
					}

					if (type.equalsIgnoreCase("register")) {
						// A non-empty new id is kept and checked, and that check also requests
						// subscriptions.
						String clientIdNew = ResponseParser.registerClient(line);
						if (clientIdNew.length() > 0) {
							this.clientId = clientIdNew;
							this.check(clientId, true);
						}
					}

					if (type.equalsIgnoreCase("getsubscriptions")) {
						this.listSubscription = ResponseParser.parseSubscriptions(line);
						listOfPapers = getListPaperFormSubscriptions(listSubscription);
						addPaperIntoForm(listOfPapers);
						this.methodRegister = Action.getAction(Action.REGISTER);
						this.methodUnsubscriber = Action.getAction(Action.UNREGISTER);
						// LINK_UPDATE is filled by check(), so the update prompt follows the
						// subscription list once a newer version has been announced.
						if ((LINK_UPDATE != null) && LINK_UPDATE.length() > 1) {
							createConfirmForm("Đã có phiên bản mới, bạn có muốn cập nhật phiên bản mới không?", UPDATE);
						}
					}
					
					if (type.equalsIgnoreCase("introduce"))	{
						boolean isResponseOk = ResponseParser.isResponseOk(line);
						if (isResponseOk) {
							createReportBoard("Đã gửi thông tin tới bạn của bạn!", false);
						} else {
							createReportBoard("Giới thiệu thất bại", false);
						}
					}
					
				}
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Requires a live connection. It fills the URL template with the client id and version,
	 * fetches a status over HTTP, and on a reply starting with "true" can also request
	 * subscriptions and show the paper list; any other reply asks to quit. For a reply longer than
	 * 6 characters, the part after "|" becomes LINK_UPDATE: "true|abc" gives "abc". IOException
	 * asks to quit and returns false.
	 */
	private boolean check(String clientId, boolean getSubscription) {
		try {
			if (!checkConnected())	
				throw new IOException("Không thể kết nối tới server!");
			if (urlcheck == null)
				urlcheck = (String)tmpRms.get(URL_CHECK);
			this.urlcheck = stringReplace(urlcheck, "{0}", clientId);
			this.urlcheck = stringReplace(this.urlcheck, "{1}", this.CURRENT_VERSION);
			
			httpConnection = (HttpConnection) Connector.open(this.urlcheck);
			InputStreamReader iStrmReader = new InputStreamReader(httpConnection.openInputStream());
			String response = ResponseParser.parseStatus(iStrmReader);
			iStrmReader.close();
			httpConnection.close();
			if ((response != null) && response.startsWith("true")) {
				if (getSubscription) {
					refreshSubscription();
					display.setCurrent(listOfPapersForm);
				}
			} else {
				createConfirmForm("Không thể xác thực được mã ứng dụng. Bạn có muốn thoát không ?", THOAT);
			}
			if ((response != null) && (response.length() > 6) && (response.indexOf("|") > 0)) {
				LINK_UPDATE = response.substring(response.indexOf("|") + 1);
			}
		} catch (IOException ex) {
			createConfirmForm("Không thể kết nối tới server. Bạn có muốn thoát không ?", THOAT);
			return false;
		}
		return true;
	}

	/**
	 * Two passes place papers from registered subscriptions before the rest, and a paper id seen
	 * before is skipped. A registered S1 {A} and an unregistered S2 {A, B} give [A, B], with A
	 * taken from S1. Null or empty input gives null.
	 */
	private Vector getListPaperFormSubscriptions(Vector subs) {
		if ((subs != null) && (subs.size() > 0)) {
			Hashtable ht = new Hashtable();
			Vector result = new Vector();
			for (int i = 0, size = subs.size(); i < size; i++) {
				Subscription subscription = (Subscription) subs.elementAt(i);
				if (subscription.registered) {
					Vector papers = subscription.papers;
					for (int j = 0, size1 = papers.size(); j < size1; j++) {
						MenuItem paper = (MenuItem) papers.elementAt(j);
						if (!ht.containsKey(paper.id)) {
							ht.put(paper.id, paper.name);
							result.addElement(paper);
						}
					}
				}

			}
			for (int i = 0, size = subs.size(); i < size; i++) {
				Subscription subscription = (Subscription) subs.elementAt(i);
				if (subscription.registered)
					continue;
				Vector papers = subscription.papers;
				for (int j = 0, size1 = papers.size(); j < size1; j++) {
					MenuItem paper = (MenuItem) papers.elementAt(j);
					if (!ht.containsKey(paper.id)) {
						ht.put(paper.id, paper.name);
						result.addElement(paper);
					}
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Makes the given vector the tab list, then rebuilds the tabs from its titles. The tab screen
	 * is created once with OK as its default command, so picking a tab loads that category's first
	 * page.
	 */
	public void createListTab(Vector list) {
		if (list == null) 
			return;
		
		String[] items = new String[list.size()];
		for (int i = 0, size = list.size(); i < size; i++) {
			if ((i >= 0) && (i < list.size())) {
				tmpCat = (Category) list.elementAt(i);
				items[i] = tmpCat.title;
			}
		}
		
		listTab = list;
		if (this.tabbedForm == null) {
			tabbedForm = new TabbedForm("", Choice.IMPLICIT, Styles.TABBED);
			tabbedForm.addCommand(cmdOk);
			tabbedForm.addCommand(CMD_BACK);
			tabbedForm.addCommand(cmdChooseCat);
			tabbedForm.setDefaultCommand(cmdOk);
			tabbedForm.addCommand(cmdRefresh);
			tabbedForm.setCommandListener(this);
		} else {
			tabbedForm.clear();
		}
		
		for (int i = 0; i < items.length; i++) {
			tabbedForm.append(items[i], null, Styles.TAB_ITEM);
		}
		display.setCurrent(tabbedForm);
		if (this.itemString != null) {
			tabbedForm.setHeader(itemString);
		}
		System.gc(); // xóa bộ nhớ không sử dụng
	}

	/**
	 * Ceiling division by the page size: 0 → 0, 5 → 1, 10 → 2, 12 → 3.
	 */
	public int getNumOfPages(final int n) {
		if (n <= 0)
			return 0;
		if (n <= NUM_OF_NEWS_PER_PAGE) {
			return 1;
		} else if (n > NUM_OF_NEWS_PER_PAGE && n % NUM_OF_NEWS_PER_PAGE != 0) {
			return n / NUM_OF_NEWS_PER_PAGE + 1;
		}
		return n / NUM_OF_NEWS_PER_PAGE;
	}

	/**
	 * Returns 0 for the first of several pages (next link only), 1 for a middle page (both links),
	 * 2 for the last page (back link only) and -1 for a single page or a page out of range. With
	 * 12 articles, pages 0, 1 and 2 give 0, 1 and 2; with 5 articles, page 0 gives -1.
	 */
	public int calcItem(int currPage) {
		int selectedIndex = tabbedForm.getSelectedIndex();
		if ((selectedIndex >= 0) && (selectedIndex < listTab.size())) {
			tmpCat = (Category) listTab.elementAt(selectedIndex);
		}
		num_of_news = tmpCat.count;
		int total_page = getNumOfPages(num_of_news);
		if (currPage == 0 && total_page > 1)
			return 0;
		if (currPage > 0 && currPage < total_page - 1)
			return 1;
		if (currPage == total_page - 1 && total_page > 1)
			return 2;
		return -1;
	}

	/**
	 * Rebuilds the page from the given items: one link per article plus a matching "i/size" label
	 * in indexNews, then the paging links chosen by calcItem. listShortNews is refilled in the
	 * same order so that item indexes stay aligned with listNews.
	 */
	public void createListShortNews(Vector list, int currPage) {
		if (shortNewsForm == null) {
			shortNewsForm = new BaseScreen("", Styles.SHORT_NEWS);
			shortNewsForm.addCommand(cmdOk);
			shortNewsForm.addCommand(CMD_BACK);
			shortNewsForm.addCommand(cmdRefresh);
			shortNewsForm.setCommandListener(this);
		} else {
			shortNewsForm.clear();
		}
		int size = list.size();
		indexNews.clear();
		listShortNews.removeAllElements();
		for (int i = 0; i < size; i++) {
			NewsItem item = (NewsItem) list.elementAt(i);
			NewsLink link = new NewsLink(item.title, item.date, null, Styles.NEWS_LINK);
			indexNews.append((i + 1) + "/" + size, null, Styles.INDEX_LABEL);
			link.setItemCommandListener(this);
			link.setDefaultCommand(cmdOk);

			listShortNews.addElement(link);
			shortNewsForm.addItem(link);
		}
		switch (calcItem(currPage)) {
			case 0:
				shortNewsForm.addItem(itemNext);
				break;
			case 1:
				shortNewsForm.addItem(itemNext);
				shortNewsForm.addItem(itemBack);
				break;
			case 2:
				shortNewsForm.addItem(itemBack);
				break;
		}
		if (this.itemString != null) {
			shortNewsForm.setHeader(itemString);
		}
		display.setCurrent(shortNewsForm);
		System.gc(); // xóa bộ nhớ
	}

	/**
	 * Clears the four image lists first, so the indexes always refer to this article. Each content
	 * cell starts with its type: "p" cells become indented text from their last element. Every
	 * other cell is an image with its caption at 1, URL at 2 and source last, shown with a
	 * placeholder picture until ImageDownloader fills it. A null content leaves only the title and
	 * returns before the form is shown.
	 */
	public void createFullNewsForm() {
		listImgCap.removeAllElements();
		listUrl.removeAllElements();
		listSrcImg.removeAllElements();
		listImageItem.removeAllElements();
		if (fullNewsForm == null) {
			fullNewsForm = new NewsScreen(this);
			fullNewsForm.addCommand(CMD_BACK);
			fullNewsForm.addCommand(cmdNextNews);
			fullNewsForm.addCommand(cmdBackNews);
			fullNewsForm.addCommand(cmdRefresh);
			fullNewsForm.setCommandListener(this);
			fullNewsForm.setItemCommandListener(this);
		} else {
			fullNewsForm.clear();
		}
		
		try {
			// Marks the current article in the index; an out-of-range index is ignored.
			indexNews.setSelectedIndex(lastNews, true);
		} catch (Exception e) {
			
		}
		fullNewsForm.addText(lastTitle, Styles.TITLE);

		content = fullNews.getContent();
		Vector cell;

		if (content == null) 
			return;

		Image noImage = null;
		try {
			noImage = Image.createImage("/noimage.png");
		} catch (IOException ex) {
		}
		for (int i = 0; i < content.size(); i++) {
			cell = (Vector) content.elementAt(i);
			String cellType = (String) cell.firstElement();

			if (cellType.equalsIgnoreCase("p")) {
				fullNewsForm.addText("    " + cell.lastElement(), Styles.TEXT_P);
			} else {
				listImgCap.addElement(cell.elementAt(1));
				listUrl.addElement(cell.elementAt(2));
				listSrcImg.addElement(cell.lastElement());
				try {
					ImageItem imageItem = new ImageItem((String) cell.elementAt(1), noImage, 3, "Xem ảnh", 2, Styles.IMG_ITEM);
					
					listImageItem.addElement(imageItem);
					fullNewsForm.addItem(imageItem, Styles.IMAGE);
				} catch (Exception e) {
				}
			}
		}
		if (this.itemString != null) {
			fullNewsForm.setHeader(itemString);
		}
		ScreenHelper.attachIndex(this.fullNewsForm, indexNews);
		display.setCurrent(fullNewsForm);
		NewsScreen.ensureLayout();
		if (isEnableImage) {
			this.imageDownloader = new ImageDownloader(this, fullNews.getBaseUrl());
			imageDownloader.imageItems = this.listImageItem;
			imageDownloader.urls = this.listUrl;
			imageDownloader.start();
		}
		System.gc();
	}

	private void delListCat() {
		listCat.removeAllElements();
	}

	private void delListNews() {
		if (listNews != null) {
			listNews.removeAllElements();
		}
	}

	private void delListShortNews() {
		if (listShortNews != null) {
			listShortNews.removeAllElements();
		}
	}

	/**
	 * Wraps from the last article to the first: with 5 articles, index 4 goes to 0. On an empty
	 * list the index leaves the range and the bounds check does nothing.
	 */
	public void showNextNews() {
		if (lastNews == listNews.size() - 1)
			lastNews = 0;
		else
			++lastNews;
		
		if (lastNews < listNews.size() && lastNews >= 0) {
			NewsItem item = (NewsItem) listNews.elementAt(lastNews);
			lastTitle = item.title;

			if (MnewsMidlet.fullNewsCache.containsKey(item.id)) {
				fullNews = (FullNews) (MnewsMidlet.fullNewsCache.get(item.id));
				createFullNewsForm();
			} else {
				createFormWait();
				sendMsg("<protocol type=\"readcontent\"><content>" + item.id + "</content></protocol>");
			}
			this.current_fullnews = "<protocol type=\"readcontent\"><content>" + item.id + "</content></protocol>";
		}
	}

	/**
	 * Wraps from the first article to the last: index 0 with 5 articles goes to 4.
	 */
	public void showPreNews() {
		if (lastNews == 0)
			lastNews = listNews.size() - 1;
		else
			--lastNews;
		if (lastNews < listNews.size() && lastNews >= 0) {
			NewsItem item = (NewsItem) listNews.elementAt(lastNews);
			lastTitle = item.title;

			if (MnewsMidlet.fullNewsCache.containsKey(item.id)) {
				fullNews = (FullNews) (MnewsMidlet.fullNewsCache.get(item.id));
				createFullNewsForm();
			} else {
				createFormWait();
				sendMsg("<protocol type=\"readcontent\"><content>" + item.id + "</content></protocol>");
			}
			this.current_fullnews = "<protocol type=\"readcontent\"><content>" + item.id + "</content></protocol>";
		}
	}

	/**
	 * Wraps from the first image to the last, removes the shown image and loads the new source.
	 */
	public void showPreviousImage() {
		if (imgIndex > 0) {
			imgIndex--;
		} else {
			imgIndex = listSrcImg.size() - 1;
		}
		if (imgIndex < listSrcImg.size() && imgIndex >= 0) {
			try {
				imgForm.deleteItem(imgNum);
			} catch (Exception ex) {
			}
			srcImage = ImageLoader.loadImage((String) listSrcImg.elementAt(imgIndex));
			imgForm.addImage(srcImage, Styles.IMG);
		}
	}

	/**
	 * Wraps from the last image to the first; the item to remove is found through imgNum.
	 */
	public void showNextImage() {
		if (imgIndex < listSrcImg.size() - 1) {
			imgIndex++;
		} else {
			imgIndex = 0;
		}
		if (imgIndex < listSrcImg.size() && imgIndex >= 0) {
			try {
				imgForm.deleteItem(imgNum);
			} catch (Exception ex) {
			}
			srcImage = ImageLoader.loadImage((String) listSrcImg.elementAt(imgIndex));
			imgForm.addImage(srcImage, Styles.IMG);
		}
	}

	/**
	 * The first call only constructs the form, and later calls bring the existing form to the
	 * front.
	 */
	private void createTellFriendForm() {
		if (tellFriendForm == null) {
			tellFriendForm = new TellFriendForm(this);
		} else {
			display.setCurrent(tellFriendForm);
		}
	}

	public void showMainPage() {
		display.setCurrent(listOfPapersForm);
	}
	
	/**
	 * An empty or null number gets an error report. The invite is sent only while connected, and
	 * the "introduce" reply in run() reports the outcome.
	 */
	public void sendInviteFirend(String phoneNumber) {
		if ((phoneNumber == null) || phoneNumber.equals("")) {
			createReportBoard("Số điện thoại điện thoại không đúng! Thử lại ?", false);
			return;
		}
		if (checkConnected()) {
			display.setCurrent(listOfPapersForm);
			createFormWait();
			// the number is user input, so keep it from breaking the XML message
			String escaped = stringReplace(stringReplace(stringReplace(phoneNumber, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
			sendMsg("<protocol type=\"introduce\"><phoneNumber>" + escaped + "</phoneNumber>" + "</protocol>");
		}
	}

	/**
	 * Resends the last request that belongs to the screen shown; other screens ignore refresh.
	 */
	public void refresh() {
		Displayable d = display.getCurrent();
		if (d == tabbedForm) {
			createFormWait();
			sendMsg(current_catalog);
		}
		if (d == shortNewsForm) {
			createFormWait();
			sendMsg(current_shortnews);
		}
		if (d == fullNewsForm) {
			createFormWait();
			sendMsg(current_fullnews);
		}
	}

	/**
	 * Given flags are used as they are. Without them, every category is ticked when no choice was
	 * made before; otherwise a category is ticked when its key is in currentListCat. An empty
	 * category list leaves the form built but not shown.
	 */
	private void createChooseCatForm(Vector listCat, boolean[] flags) {
		if (chooseCatForm == null) {
			chooseCatForm = new BaseScreen("Chọn chủ đề");
			chooseCatForm.addCommand(cmdOk);
			chooseCatForm.addCommand(CMD_BACK);
			chooseCatForm.setCommandListener(this);
		} else {
			catGroup.clear();
			chooseCatForm.clear();
		}
		if ((listCat == null) || listCat.isEmpty()) 
			return;
		
		int size = listCat.size();
		for (int i = 0; i < size; i++) {
			if ((i >= 0) && (i < size)) {
				tmpCat = (Category) listCat.elementAt(i);
			}
			catGroup.append(tmpCat.title, null, Styles.CAT_ITEM);
		}
		if ((flags == null) || (flags.length == 0)) {
			flags = new boolean[size];
			if (currentListCat.isEmpty()) {
				for (int j = 0; j < size; j++) {
					flags[j] = true;
				}
			} else {
				for (int j = 0 ; j < size; j++) {
					if ((j >= 0) && (j < size)) {
						tmpCat = (Category) listCat.elementAt(j);
					}
					if (checkInVector(tmpCat.key, currentListCat)) {
						flags[j] = true;
					} else {
						flags[j] = false;
					}
				}
			}
		}
		catGroup.setSelectedFlags(flags);
		chooseCatForm.addItem(catGroup);
		display.setCurrent(chooseCatForm);
	}

	/**
	 * Matches on key alone and leaves the last visited entry in tmpCat.
	 */
	private boolean checkInVector(String cat, Vector list) {
		for (int i = 0, size = list.size(); i < size; i++) {
			if ((i >= 0) && (i < size)) {
				tmpCat = (Category) list.elementAt(i);
			}
			if (cat.equals(tmpCat.key)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Built once, with the paper list's first item as header and the help text read from the
	 * bundled resource.
	 */
	private void createHelpForm() {
		if (helpForm == null) {
			helpForm = new BaseScreen("Trợ giúp");
			helpForm.setHeader(listOfPapersForm.getFirstItem());
			helpForm.addText(ResourceReader.readResource(this.helpFile, this), Styles.HELP);
			helpForm.addCommand(CMD_BACK);
			helpForm.setCommandListener(this);
		}
		display.setCurrent(helpForm);
	}
	
	/**
	 * Shows the paper list, then sends an unregister request for the chosen subscription, using
	 * unsubscribeId when the unregister action's value is "0".
	 */
	private void unRegister() {
		display.setCurrent(listOfPapersForm);
		subscripReg = getSubscriptionChoiceToUnregister();
		
		if (subscripReg != null) 	{
			if ((methodUnsubscriber != null) && methodUnsubscriber.getValue().equals("0"))
				regisPaper.sendRegistration(clientId, subscripReg.unsubscribeId, true);
			else
				regisPaper.sendRegistration(clientId, subscripReg.id, true);
		}
	}
	
	/**
	 * Reads two platform-specific system properties. Only the exact value "available" shows them;
	 * any other value, null included, takes the error branch.
	 */
	private void checkNetworkStatus()
	{
		String nwAvailability = System.getProperty("com.nokia.mid.networkavailability");
		String nwStrength = System.getProperty("com.nokia.mid.networksignal");
		
		if(nwAvailability != null && nwAvailability.compareTo("available")== 0)
		{	
			availability.setText("\n" + nwAvailability + "\n");
			strength.setText(nwStrength);	
		}
		else
		{	
			availability.setText("\n unavailable \n");	
			strength.setError("Error:\n");	
			strength.setText("Unable to retrieve current battery level.\n" +	
			"It's only available for signed midlets under operator domain.");
		}
	}
}

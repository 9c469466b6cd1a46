/*
 * Holds process-wide UI settings and the localized text bundle. Both static initializers run once,
 * in source order, on first use of the class: the first clears isWindows on non-Windows systems,
 * and the second sets the JVM default Locale and loads the bundle chosen by
 * UIGlobalConfig.language. The format overloads look up a pattern by key in that bundle and fill
 * its placeholders through MessageFormat.
 */
package telleRa;

import com.cloud.utils.UIGlobalConfig;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 国际化界面文本.
 */
public class Messages {
	
	/***是否是windows系统*/
	public static boolean isWindows = true;
	
	public static boolean debug = false;
    
    public static String userTag = "userIs@ForALl";
    
    /***联系方式信息*/
	public static String companyInfo = "company:examplesoft\r\n" +
										"person:janedoe\r\n" +
										"phone:00000000000\r\n" +
										"mac:\r\n" +
										"cpu:\r\n" +
										"hard disk:";
	
	static{
		// The check is on the lowercased os.name, so any name without "window" sets isWindows to
		// false and the default of true stands only on Windows.
		if (System.getProperty("os.name").toLowerCase().indexOf("window") < 0) {
			isWindows = false;
		}
	}

    public static ResourceBundle bundle;

    static {
        try {
            String languagePath = "language";
            // Codes 1 to 8 each pick a locale and a bundle suffix under
            // resources/language/controller_analysis/. Any other value, 0 included, keeps the base
            // name "language" with Locale.US. Locale.setDefault changes the default for the whole
            // JVM, so other locale-sensitive formatting follows this choice too.
            switch (UIGlobalConfig.language) {
            case 1:
                Locale.setDefault(Locale.CHINA);
                languagePath = "language_zh-CN";
                break;
            case 2:
                Locale.setDefault(Locale.JAPAN);
                languagePath = "language_ja";
                break;
            case 3:
                Locale.setDefault(Locale.FRANCE);
                languagePath = "language_fr";
                break;
            case 4:
                Locale.setDefault(Locale.GERMANY);
                languagePath = "language_de";
                break;
            case 5:
                Locale.setDefault(Locale.ITALY);
                languagePath = "language_it";
                break;
            case 6:
                Locale.setDefault(new Locale("ru", "RU"));
                languagePath = "language_ru";
                break;
            case 7:
                Locale.setDefault(new Locale("iw", "IL"));
                languagePath = "language_iw";
                break;
            case 8:
                Locale.setDefault(new Locale("ar", "EG"));
                languagePath = "language_ar";
                break;
            default:
                Locale.setDefault(Locale.US);
            }
            /**加载language资源文件*/
            bundle = ResourceBundle.getBundle("resources/language/controller_analysis/" + languagePath, Locale.getDefault());
        } catch (Exception e) {
            // A failure here is only logged, and bundle then keeps its prior value, which is null
            // on first load.
            QueryLog.logError("", "", e);
        }
    }

    public static String format(String key, int num1, int num2, int num3) {
        // The arguments fill {0}, {1} and {2} of the pattern in order. An unknown key makes
        // ResourceBundle.getString throw MissingResourceException.
        return MessageFormat.format(bundle.getString(key),
                new Integer(num1), new Integer(num2), new Integer(num3));
    }

    public static String format(String key, int num1, int num2) {
        return MessageFormat.format(bundle.getString(key), new Integer(num1), new Integer(num2));
    }

    public static String format(String key, int num) {
        return MessageFormat.format(bundle.getString(key), new Integer(num));
    }

    public static String format(String key, String word) {
        return MessageFormat.format(bundle.getString(key), new String(word));
    }

    public static String format(String key, String word1, String word2) {
        return MessageFormat.format(bundle.getString(key), new String(word1), new String(word2));
    }

    public static String format(String key,
            String word1, String word2, String word3) {
        return MessageFormat.format(bundle.getString(key),
                new String(word1), new String(word2), new String(word3));
    }

    public static String version() {
        return "PET96";
    }

}

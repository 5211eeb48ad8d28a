/*
 * Static helpers shared by the sales screens: toasts, dialogs and UI-thread text updates, storage
 * permission requests, Brazilian-style parsing and formatting of numbers and dates, text cleanup,
 * and PDF report handling. The PDF path starts in getPdfPath, which picks a folder by API level:
 * getReportDirectory below API 30, the app's external files folder from 30. savePdf then writes
 * relatorio.pdf there and returns the path, which sharePdf hands to a viewer through the
 * FileProvider. The number helpers build on each other: parseDouble calls normalizeDecimal,
 * formatCurrency calls roundScale, and the percent helpers call round2. The class keeps no state
 * and creates its formatters on each call.
 */
package app.sales;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import app.listener.ConfigFactory;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import tortador.ismobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint({"SimpleDateFormat"})
public abstract class AppUtils {

    public static void showShortToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    // Asks for both storage permissions with request code 100 only when neither is granted and the
    // platform says a rationale should be shown for one of them. The answer arrives in the
    // activity's onRequestPermissionsResult. When no rationale applies, nothing is requested.
    public static void requestStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
        ) {
            // Comparing two different permission names always yields false, so this flag and the
            // second test below reduce to shouldShowRequestPermissionRationale for that permission.
            boolean showRationalWrite = Build.VERSION.SDK_INT < 33 &&
                    TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] requestedPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (showRationalWrite || (Build.VERSION.SDK_INT < 33 &&
                    TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                ActivityCompat.requestPermissions(activity, requestedPermission, 100);
            }
        }
    }

    // From API 30 opens the system screen where the user grants this package all-files access; the
    // package is named by a package: URI. Below 30 nothing is started. A failure to start the
    // screen is swallowed.
    public static void requestAllFilesAccess(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }

        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= 30) {
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    // Current time of day in the default time zone as HH:mm:ss on a 24-hour clock, or an empty
    // string if formatting throws.
    public static String currentTime() {
        try {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            return dateFormat.format(new Date());
        } catch (Exception e) {
            Log.e("Erro:", e.toString());
            return "";
        }

    }

    // Trims, then replaces accented vowels, ç, ñ, ý, ÿ and Ý with plain letters, then drops
    // underscores, ª, º, apostrophes, <, >, |, /, - and newlines. For example " São João-PE "
    // becomes "Sao JoaoPE". Null comes back as null.
    public static String removeAccents(String val) {
        return val != null ? val.trim()
                .replaceAll("[ÂÀÁÄÃ]", "A")
                .replaceAll("[âãàáä]", "a")
                .replaceAll("[ÊÈÉË&]", "E")
                .replaceAll("[êèéë]", "e")
                .replaceAll("[ÎÍÌÏ]", "I")
                .replaceAll("[îíìï]", "i")
                .replaceAll("[ÔÕÒÓÖ]", "O")
                .replaceAll("[ôõòóö]", "o")
                .replaceAll("[ÛÙÚÜ]", "U")
                .replaceAll("[ûúùü]", "u")
                .replaceAll("Ç", "C")
                .replaceAll("ç", "c")
                .replaceAll("[ýÿ]", "y")
                .replaceAll("Ý", "Y")
                .replaceAll("ñ", "n")
                .replaceAll("Ñ", "N")
                .replaceAll("_", "")
                .replaceAll("ª", "")
                .replaceAll("º", "")
                .replaceAll("['<>\\|/-]", "")
                .replaceAll("\n", "")
                : val;
    }

    // Writes the PDF bytes to relatorio.pdf in the folder chosen by getPdfPath, creating the
    // folder first, and overwrites any existing file. It returns the full path even when the write
    // failed, since that failure is only logged.
    public static String savePdf(Context context, byte[] pdfArray) {
        String filePath;
        File mediaStorageDir = new File(getPdfPath(context, "relatorio.pdf", false));
        if (!mediaStorageDir.exists()) {
            boolean result = mediaStorageDir.mkdirs();
            if (result)
                Log.i("SAVETOPDF", "Criado um novo diretorio (relatorios)");
            else
                Log.i("SAVETOPDF", "Falha ao criar diretorio (relatorios)");
        }


        filePath = getPdfPath(context, "relatorio.pdf", true);

        context.grantUriPermission(getPdfPath(context, "relatorio.pdf", false), Uri.parse(filePath),
                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Log.i("SAVETOPDF", filePath);
        Log.e("SAVETOPDF", "SDK" + Build.VERSION.SDK_INT);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            fileOutputStream.write(pdfArray);
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.i("SAVETOPDF", "Arquivo salvo com sucesso");
        } catch (Exception e) {
            Log.e("SAVETOPDF", e.toString());
        }
        return filePath;
    }

    /** Sets the view's text on the activity's UI thread, for work that runs on another thread. */
    public static void setTextOnUiThread(Activity activity, final TextView view, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    // True only for a view holding at least one character; a null view or null text ends in the
    // catch and gives false.
    public static boolean hasText(TextView editText) {
        try {
            return editText.getText().length() > 0;
        } catch (Exception ex) {
            return false;
        }
    }

    // Turns Brazilian-style text into a dot-decimal string. When both separators occur, the dots
    // are taken as thousands marks and dropped; then commas become dots. "1.234,56" gives
    // "1234.56", "12,5" gives "12.5", and null gives "0.00".
    public static String normalizeDecimal(String value) {
        String newValue = "0.00";
        try {
            if (value != null) {
                newValue = value;
                if (newValue.contains(".")) {
                    if (newValue.contains(",")) {
                        newValue = newValue.replace(".", "");
                    }
                }
                return newValue.replace(",", ".");
            }

        } catch (Exception ex) {
            return "0.00";
        }
        return newValue;
    }

    // Rounds to two places by scaling to cents and using Math.round, so halves go up toward
    // positive infinity: 1.006 gives 100.6, then 101, then 1.01.
    public static double round2(double d) {
        return Math.round(d * 100.0D) / 100.0D;
    }

    // True only when an active network exists and reports itself both available and connected.
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    // Maps true to 1 and false to 0; a null argument throws NullPointerException on unboxing.
    public static int toInt(Boolean val) {
        return (val ? 1 : 0);
    }

    // A null date gives null and a formatting failure gives an empty string. A pattern that
    // SimpleDateFormat rejects throws from the constructor, which sits outside the try.
    public static String formatDate(Date value, String format) {
        if (value == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.format(value);
        } catch (Exception ex) {
            return "";
        }
    }

    // Formats as yyyy-MM-dd HH:mm, with the date-only pattern as fallback. It gives null for a
    // null date or when both patterns fail. The result has the form that parseDateTime tries
    // first.
    public static String formatDateTime(Date value) {
        if (value == null)
            return null;

        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

            try {
                return sdf.format(value);
            } catch (Exception ex) {
                return sdfShort.format(value);
            }

        } catch (Exception ex) {
            Log.e("Biblioteca", ex.toString());
            return null;
        }
    }

    // Formats as dd/MM/yyyy; if that throws, the current date is formatted instead, so the caller
    // gets today's date rather than an error.
    public static String formatDateShort(Date value) {
        if (value == null)
            return null;

        SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfLong = new SimpleDateFormat("dd/MM/yyyy");

        try {
            return sdfLong.format(value);
        } catch (Exception ex) {
            try {
                return sdfLong.format(new Date());
            } catch (Exception ex2) {
                return sdfLong.format(new Date());
            }
        }
    }

    // Rounds half up at the given scale through a BigDecimal built from the exact binary value of
    // the double. So 2.675, stored just below that, gives 2.67, while 2.5 at scale 0 gives 3.0.
    public static double roundScale(double value, int places) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // Rounds with roundScale, then formats with Brazilian symbols: dots group the thousands and a
    // comma comes before the decimals. 1234.5 with 2 decimals gives "1.234,50"; 1234.56 with 0
    // decimals gives "1.235". More than 2 decimals also raises the maximum fraction digits. Any
    // exception comes back as its text instead of a number.
    public static String formatCurrency(double d, int decimals) {
        try {
            @SuppressLint("DefaultLocale") DecimalFormat decimalFormat = new DecimalFormat("##,###,###,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
            decimalFormat.setMinimumFractionDigits(decimals);
            decimalFormat.setParseBigDecimal(true);
            return decimalFormat.format(roundScale(d, decimals));
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    // The product screen's name for formatCurrency.
    public static String formatDecimal(double d, int decimals) {
        return formatCurrency(d, decimals);
    }

    // Appends spaces until the text reaches length. Null counts as empty and longer text is
    // returned uncut, so padRight(5, "ab") gives "ab   " and padRight(2, "abcd") gives "abcd".
    public static String padRight(int length, String shipmentAddresser) {
        String returnText = (shipmentAddresser == null) ? "" : shipmentAddresser;

        while (returnText.length() < length) {
            returnText = returnText + " ";
        }

        return returnText;
    }

    // Returns the line number when it is neither null nor empty, otherwise the device id.
    @SuppressLint("HardwareIds")
    public static String getPhoneId(Context context) {
        if (!TextUtils.isEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number())) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } else return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    // Tries yyyy-MM-dd HH:mm first, then yyyy-MM-dd; SimpleDateFormat.parse reads from the start
    // of the text and ignores anything after the match. Null, the word "null" in any case, or text
    // neither pattern reads gives null.
    public static Date parseDateTime(String val) {
        if (val == null || val.equalsIgnoreCase("null"))
            return null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(val);
        } catch (Exception ex) {
            try {
                return sdfShort.parse(val);
            } catch (Exception exx) {
                Log.e("Biblioteca", exx.toString());
                return null;
            }
        }
    }

    // Normalizes with normalizeDecimal, then parses. "1.234,56" gives 1234.56, null gives 0, and
    // text that still does not parse gives 0 through the inner catch.
    public static Double parseDouble(String str) {
        if (str == null) {
            return 0d;
        }
        try {
            str = normalizeDecimal(str);
            return Double.parseDouble(str);
        } catch (Exception ex) {
            try {
                str = normalizeDecimal(str);
                return new BigDecimal(Double.parseDouble(str)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            } catch (Exception exx) {
                return 0d;
            }
        }
    }

    // Empty text gives -1, so that result cannot be told apart from a parsed "-1". Null throws
    // NullPointerException and non-numeric text throws NumberFormatException.
    public static int parseInt(String str) {
        if (str.isEmpty()) {
            return -1;
        }
        return Integer.parseInt(str);
    }

    // Builds a DecimalFormat pattern that starts as "0." and is extended once per zero through
    // ConfigFactory.append. A non-negative result is then left-padded with '0' until it is zeros
    // characters long, so a formatted "5" with zeros of 3 becomes "005".
    public static String formatWithZeros(double value, int zeros) {

        String valueFormat = "0.";

        for (int i = 0; i < zeros; i++) {
            valueFormat = ConfigFactory.append(valueFormat, "#");
        }

        DecimalFormat decimalFormat = new DecimalFormat(valueFormat);
        String finalValue = decimalFormat.format(value);

        if (value >= 0) {
            while (finalValue.length() < zeros) finalValue = "0" + finalValue;
        }

        return finalValue;
    }

    // Percentage by which Value_B falls below Value_A, after rounding both to cents, as US-format
    // text with two decimals: 200 and 150 give "25.00". Unless both are positive the result is
    // "0.0", which also covers a zero Value_A in the division.
    @SuppressLint("SuspiciousIndentation")
    public static String percentDiff(double Value_A, double Value_B) {
        double temp = 0;
        Value_A = round2(Value_A);
        Value_B = round2(Value_B);

        temp = ((Value_A - Value_B) * 100) / Value_A;

        if (Value_A > 0 && Value_B > 0) {
            return String.format(Locale.US, "%.2f", temp);
        } else
            return "0.0";
    }

    // Percentage by which nowValue_A falls below valueBase_A, after rounding both to cents: now 80
    // against base 100 gives "20.00". The result is computed from those two arguments alone and is
    // "0.0" unless both are positive.
    @SuppressLint("SuspiciousIndentation")
    public static String percentChange(double nowValue_A, double nowValue_B,
                                       double valueBase_A, double valueBase_B) {
        double temp = 0;
        double temp_A = 0.0;

        nowValue_A = round2(nowValue_A);
        round2(nowValue_B);

        valueBase_A = round2(valueBase_A);
        round2(valueBase_B);

        temp_A = (nowValue_A > 0) ? (valueBase_A - nowValue_A) /
                valueBase_A * 100 : 0.0;

        temp = temp_A;

        if (valueBase_A > 0 && nowValue_A > 0)
            return String.format(Locale.US, "%.2f", temp);
        else
            return "0.0";
    }

    // True for mounted storage even when it is read-only, so a true result does not mean files can
    // be written there.
    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    // Shows the path as a toast and replaces the StrictMode VM policy with an empty one. It then
    // offers the file to a chooser of PDF viewers through a content URI from the
    // tortador.ismobile.provider FileProvider, with read access granted. The first getUriForFile
    // call is outside the try, so a path the provider does not cover throws to the caller;
    // failures inside the try are only logged.
    public static void sharePdf(Context context, String pdf) {
        showLongToast(context, pdf);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File fileToShare = new File(pdf);
        final Uri uri = FileProvider.getUriForFile(context,
                "tortador.ismobile.provider", fileToShare);
        try {
            File file = new File(pdf);
            Intent target = new Intent(Intent.ACTION_VIEW);
            File file2 = new File(pdf);
            Uri apkURI = FileProvider.getUriForFile(context, "tortador.ismobile.provider", file2);
            target.setDataAndType(apkURI, "application/pdf");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intent = Intent.createChooser(target, "Compartilhando o pedido");
            context.startActivity(intent);
            Log.i("SAVETOPDF_SHARE_SSD", pdf);
        } catch (Exception e) {
            Log.e("SAVETOPDF_SHARE_SSD", e.toString());
        }
    }

    // Overwrites relatorios/relatorio.pdf under the external storage root, creating that single
    // folder level if needed. It then starts an ACTION_SEND of the file as a PDF stream with read
    // access granted, since the later setAction replaces the earlier ACTION_VIEW. NEW_TASK lets a
    // non-activity context start it. Any failure is only logged.
    public static void savePdfToAppDir(Context context, byte[] pdfArray) {
        try {
            File apkStorage = new File(Environment.getExternalStorageDirectory() + "/relatorios");

            if (!apkStorage.exists()) {
                apkStorage.mkdir();
                Log.i("SAVETOPDF", "Foi criado um novo diretorio na aplicacao (relatorios)");
            }

            File file = new File(apkStorage.getAbsolutePath(), "relatorio.pdf");

            FileOutputStream out1 = new FileOutputStream(file);
            out1.write(pdfArray);
            out1.close();
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.setAction(Intent.ACTION_SEND);
            Uri apkURI = FileProvider.getUriForFile(context, "tortador.ismobile.provider", file);
            target.setDataAndType(apkURI, "application/pdf");
            target.putExtra(Intent.EXTRA_STREAM, apkURI);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(target);
        } catch (Exception e) {
            Log.e("SAVETOPDF", e.toString());
        }
    }

    // Builds, but does not show, a dialog with R.string.sim on the positive button and
    // R.string.nao on the negative one. The caller must call show(). A null listener just lets its
    // button close the dialog.
    public static AlertDialog createConfirmDialog(Context context, @StringRes int title, @StringRes int message,
                                                  DialogInterface.OnClickListener onPositive,
                                                  DialogInterface.OnClickListener onNegative) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sim, onPositive);
        builder.setNegativeButton(R.string.nao, onNegative);
        return builder.create();
    }

    // Picks where reports go. Below API 30 it uses the getReportDirectory folder when storage is
    // available, else the public Documents folder; from API 30 it uses the app's own external
    // files folder. full appends fileName to the folder path. Any exception gives null, and on
    // read-only storage below API 30 getReportDirectory itself returns null.
    public static String getPdfPath(Context context, String fileName, boolean full) {
        String file;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (isExternalStorageAvailable()) {
                    file = full ? new File(getReportDirectory(), fileName).getPath() : getReportDirectory();
                } else {
                    File ssdFolder = new File(Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
                    if (!ssdFolder.exists()) {
                        ssdFolder.mkdirs();
                    }
                    file = full ? new File(ssdFolder, fileName).getPath() : ssdFolder.getPath();
                }
            } else {
                // Installs an empty StrictMode VM policy, replacing any earlier one, before the
                // app folder is used.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                ContextWrapper contextWrapper = new ContextWrapper(context);
                if (full) {
                    File file2 = contextWrapper.getExternalFilesDir(null);
                    file = new File(file2, fileName).getPath();

                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                } else {
                    File file2 = contextWrapper.getExternalFilesDir(null);
                    file = file2.getPath();
                }
            }
            Log.i("SAVETOPDF_PAPH", file);
            return file;

        } catch (Exception e) {
            Log.i("SAVETOPDF_PAPH", e.toString());
            return null;
        }
    }

    // Returns the external root's IS_MOBILE/RELATORIO folder, creating it when missing, only when
    // storage is mounted read-write; otherwise null.
    public static String getReportDirectory() {
        if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
            File extBaseDir = Environment.getExternalStorageDirectory().getAbsoluteFile();
            File extFileDir = new File(extBaseDir, new StringBuilder().append("IS_MOBILE").append(File.separator).append("RELATORIO").toString());
            if (!extFileDir.exists()) {
                extFileDir.mkdirs();
            }
            Log.i("SAVETOPDF_SSD_DIR", extFileDir.getPath());
            return extFileDir.getPath();
        } else
            return null;
    }

    public static String intToString(int num) {
        try {
            return Integer.toString(num);
        } catch (Exception ex) {
            return ex.toString();
        }

    }

    // Strips CR and LF and trims, then requires every character to pass Character.isDigit, which
    // also accepts non-ASCII digits. Signs and decimal points fail, while an empty or blank string
    // passes because the loop never runs.
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }

        char[] data = str.replaceAll("\n", "").replaceAll("\r", "").trim().toCharArray();

        for (char datum : data) {
            if (!Character.isDigit(datum))
                return false;
        }
        return true;
    }

    // True for the large and xlarge screen size buckets, comparing the size field taken from
    // screenLayout.
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Breaks the text into lines of at most 31 characters each
    public static String splitLines(String value) {
        // Null prints as the text NULL rather than failing.
        if (value == null) {
            value = "NULL";
        }

        // The extra space is what each slice leaves off at its end. With 40 characters the value
        // grows to 41; the loop takes indexes 0 to 30 and the tail step takes 31 to 39, so every
        // original character is printed. A value of 30 characters or fewer comes out as one line
        // that keeps the added space.
        value = value.concat(" ");

        int length = value.length();
        boolean bigger = length > 31;
        int sveItem = 0;
        int pSize = 32;
        int pMax = 0;
        String printValue = "";
        int endValue = 0;
        int lastValue = 0;

        try {
            // Integer division happens before rounding: 41 / 31 gives 1 full line in the loop.
            pMax = (length > 0) ? Math.round(length / (pSize - 1)) : 0;
            if (pMax <= 0) {
                pMax = 1;
            }

            for (int i = sveItem; i < pMax; i++) {
                if (bigger) {
                    // Takes 31 characters while at least 32 remain, else all but the last one,
                    // which is the added space.
                    endValue = endValue + ((length >= pSize) ? pSize - 1 : length - 1);
                } else {
                    endValue = length;
                }
                printValue = printValue + value.substring(lastValue, endValue) + "\n";
                lastValue += pSize - 1;
                length -= pSize - 1;
            }

            // Whatever the loop left, minus the added space, becomes the last line; nothing is
            // added when only the space remains.
            if (length > 0) {
                int endIndex = length - 1 + endValue;
                if (endIndex - lastValue > 0) {
                    printValue = printValue + value.substring(lastValue, endIndex) + "\n";
                }
            }

            return printValue;
        } catch (Exception ex) {
            return ex.toString();
        }
    }

    // Shows a titled message with a single OK button that just closes it; a null message shows
    // nothing.
    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = null;

        if (message != null) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton("OK", null);
            builder.show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}

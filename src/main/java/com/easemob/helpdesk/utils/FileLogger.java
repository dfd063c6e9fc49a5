/*
 * Appends timestamped, color-coded log lines as HTML paragraphs to numbered files inside a per-day
 * folder under the app's log directory. Each d/e/i/w/v call queues a write task on one
 * single-thread executor, so appends and cleanups run one at a time in submission order. A write
 * removes day folders older than yesterday and appends to the highest-numbered file in today's
 * folder, moving to the next number once that file reaches 1 MB. Until the cleanup timer exists,
 * each write first runs freeSpace and is dropped if it fails; after that, writes skip the check
 * and the timer queues it every 20 minutes.
 */
package com.easemob.helpdesk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.easemob.helpdesk.HDApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    private static final long MB = 1024 * 1024;// 1M
    /**
     * When the device has less free space than this, freeSpace deletes the entire log root.
     */
    private static final long FREE_SPACE_LIMIT = MB * 20;// file space limitation
    /**
     * Twenty minutes in milliseconds, used as both the first delay and the period of the cleanup
     * timer.
     */
    private static final long FREE_SPACE_TIMER = 1000 * 60 * 20;// clean up interval
    /**
     * When the log root holds more than this, checkAndFreeLogFiles trims old folders and then old
     * files.
     */
    private static final long LOG_LIMIT = MB * 8;// file size limitation
    /**
     * Written into the HTML font color attribute of each entry; v shares the info color.
     */
    private final static String ERROR_COLOR = "red";
    private final static String DEBUG_COLOR = "blue";
    private final static String INFO_COLOR = "green";
    private final static String WARN_COLOR = "orange";

    /**
     * Every write and every timed space check runs on this one thread, so they never overlap and
     * keep their submission order.
     */
    private ExecutorService singleThreadService;
    /**
     * Null until the first write passes freeSpace; once set, writes no longer call freeSpace
     * themselves.
     */
    private Timer timer;
    /**
     * Holds the result of the most recent timed freeSpace run.
     */
    private boolean spaceAvailable;

    private static final String TAG = FileLogger.class.getSimpleName();

    FileLogger() {
        singleThreadService = Executors.newSingleThreadExecutor();
        timer = null;
        spaceAvailable = true;
    }

    /**
     * Builds storage/Android/data/<package>/log/, or Android/data//log/ when no application
     * context exists, and creates it under the lock. The File is returned even if creation failed,
     * so callers check exists().
     */
    File getLogRoot() {
        Context context = HDApplication.getInstance();
        String packageName = "/";
        if (context != null) {
            packageName += "Android/data/" + context.getPackageName();
        } else {
            packageName += "Android/data/";
        }

        packageName += "/log/";
        File logRootFile = new File(getStorageDir(), packageName);
        synchronized (this) {
            if (!logRootFile.exists()) {
                logRootFile.mkdirs();
            }

            if (logRootFile.isDirectory()) {
                boolean createSuccess = logRootFile.mkdirs();
                if (!createSuccess) {
                    logRootFile.mkdirs();
                }
            }
            return logRootFile;
        }
    }

    /**
     * Silently drops the message when the log root cannot be created; otherwise the write happens
     * later on the executor thread.
     */
    private void startThreadService(String color, String msg) {
        final File logRootFile = getLogRoot();
        if (logRootFile == null || !logRootFile.exists()) {
            return;
        }
        singleThreadService.execute(getWriterRunnable(color, msg));
    }

    void d(String tag, String msg) {
        // Messages take the form "[tag]msg" with no separator after the bracket.
        startThreadService(DEBUG_COLOR, "[" + tag + "]" + msg);
    }

    void e(String tag, String msg) {
        startThreadService(ERROR_COLOR, "[" + tag + "]" + msg);
    }

    void i(String tag, String msg) {
        startThreadService(INFO_COLOR, "[" + tag + "]" + msg);
    }

    void w(String tag, String msg) {
        startThreadService(WARN_COLOR, "[" + tag + "]" + msg);
    }

    void v(String tag, String msg) {
        startThreadService(INFO_COLOR, "[" + tag + "]" + msg);
    }

    /**
     * Builds the task that does the real append; it re-checks the root because the folder may have
     * been deleted between queuing and running.
     */
    private Runnable getWriterRunnable(final String color, final String msg) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    final File logRootFile = getLogRoot();
                    if (logRootFile == null || !logRootFile.exists()) {
                        return;
                    }
                    // do not check the space availability in this timing
                    if (timer != null || freeSpace()) {
                        // Has no effect after the first call, since only the first call sees a
                        // null timer.
                        startCleanUpTimer();
                        File availableFile = getAvailableFile();
                        if (availableFile != null) {
                            boolean isNewFile = false;
                            // A missing file means a new number was chosen or the folder was just
                            // cleaned; isNewFile records that the header must go in first.
                            if (!availableFile.exists()) {
                                try {
                                    availableFile.createNewFile();
                                    isNewFile = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (availableFile.exists()) {
                                FileOutputStream fos = null;
                                try {
                                    // Opened in append mode so earlier entries in the same
                                    // numbered file are kept.
                                    fos = new FileOutputStream(availableFile, true);
                                    if (isNewFile) {
                                        // Written only once per file, so each file starts with a
                                        // meta tag declaring UTF-8.
                                        String headStr = "<header>";
                                        headStr = headStr
                                                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
                                        fos.write((headStr + "</header>").getBytes());
                                    }

                                    Date now = new Date();
                                    SimpleDateFormat formatter = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss:SSS");
                                    String dateStr = formatter.format(now);
                                    // Angle brackets are escaped so message text is not read as
                                    // markup, e.g. "[Chat]a<b" becomes "[Chat]a&lt;b".
                                    String modifiedMsg = msg.replaceAll(">", "&gt;");
                                    modifiedMsg = modifiedMsg.replaceAll("<", "&lt;");
                                    // Each entry becomes one paragraph starting with the
                                    // millisecond timestamp, so entries show one per line in a
                                    // browser.
                                    String htmlContent = "<p><font color =\"" + color + "\">"
                                            + dateStr + " " + modifiedMsg + "</p>";

                                    byte[] b = htmlContent.getBytes();
                                    fos.write(b);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
            }
        };

    }

    /**
     * Picks the file to append to: the highest-numbered file in today's folder, or the next number
     * once that file is at least 1 MB. For example, with 000.html and 001.html present, 001 sorts
     * first, cnt becomes 1, and a 1 MB 001 gives 002.html; an empty folder gives 000.html.
     */
    private File getAvailableFile() {
        final File logRootFile = getLogRoot();
        if (logRootFile == null || !logRootFile.exists()) {
            return null;
        }
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(now);
        String fileName = null;
        // Runs before today's folder is looked up, so stale day folders are pruned on every write.
        removeOldFolders();
        File curLogFolderFile = getLogFolder();
        File[] curLogFiles = curLogFolderFile.listFiles();
        int cnt = 0;
        String cntName = null;
        if (curLogFiles != null && curLogFiles.length > 0) {
            List<File> curLogFilesList = Arrays.asList(curLogFiles);
            if (curLogFilesList.size() > 1) {
                getSortedFileListByName(curLogFilesList);
                curLogFiles = curLogFilesList.toArray(new File[curLogFilesList.size()]);
            }
            cntName = curLogFiles[0].getName();
            // The number is the part of the name before the first dot; a name that is not a number
            // leaves cnt at 0.
            cntName = cntName.substring(0, cntName.indexOf("."));
            try {
                cnt = Integer.parseInt(cntName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "Wrong cntName!:" + cntName);
            }

            if (curLogFiles[0].length() >= MB) {
                cnt++;
            }
        }
        fileName = getLogFileName(cnt);
        return new File(curLogFolderFile, fileName);
    }

    /**
     * Uses external storage when it is mounted, otherwise the device data directory.
     */
    private static File getStorageDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = Environment.getDataDirectory();
        }
        return file;
    }

    /**
     * Left-pads the counter to three digits, e.g. 7 gives 007.html and 42 gives 042.html, so name
     * order matches numeric order for counts up to 999.
     */
    private static String getLogFileName(int cnt) {
        String cntString = String.valueOf(cnt);
        String suffixString = "000";
        String endStr = suffixString.substring(cntString.length());
        return endStr + cntString + ".html";
    }

    /**
     * Returns today's yyyyMMdd folder under the log root and creates it when absent.
     */
    private File getLogFolder() {
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(now);
        File logRootFile = getLogRoot();
        File curLogFolderFile = new File(logRootFile, dateStr);
        if (!curLogFolderFile.exists()) {
            curLogFolderFile.mkdirs();
        }
        return curLogFolderFile;
    }

    /**
     * Recursively deletes the folder named for the date that is the given number of days before
     * dateStr.
     */
    private void removeFolderBeforeDay(String dateStr, int day) {
        String beforeDay = getSpecifiedDayBefore(dateStr, day);
        File logRootFile = getLogRoot();
        File fileBeforeDay = new File(logRootFile, beforeDay);
        if (fileBeforeDay.exists()) {
            deleteFile(fileBeforeDay);
        }
    }

    /**
     * Keeps only entries whose names contain today's or yesterday's date and deletes every other
     * directory recursively. Everything else goes through File.delete, which removes plain files
     * but leaves the kept non-empty day folders in place.
     */
    private void removeOldFolders() {
        File logRootFile = getLogRoot();
        if (logRootFile == null || !logRootFile.exists()) {
            return;
        }
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(now);
        String beforeDay = getSpecifiedDayBefore(dateStr, 1);
        File[] oldFiles = logRootFile.listFiles();
        if (oldFiles != null) {
            for (File old : oldFiles) {
                // keepRecentlyTwoDays
                if ((old.isDirectory() && !old.getName().contains(dateStr) && !old.getName()
                        .contains(beforeDay))) {
                    deleteFile(old);
                } else {
                    old.delete();
                }
            }
        }
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete cannot remove a
     * non-empty directory.
     */
    private static void deleteFile(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
            f.delete();
        } else {
            f.delete();
        }

    }

    /**
     * Sums the file lengths recursively; null gives 0, and an unreadable directory adds nothing.
     */
    private static long getDirSize(File f) {
        long size = 0;
        if (f == null) {
            return 0;
        }

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getDirSize(file);
                }
            }
        } else {
            size += f.length();
        }
        return size;
    }

    /**
     * Steps back by changing the day of month; Calendar's default lenient mode rolls a value below
     * 1 into the previous month.
     */
    private static String getSpecifiedDayBefore(String specifiedDay, int day) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyyMMdd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int Day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, Day - day);

        String dayBefore = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        return dayBefore;
    }

    /**
     * Sorts in place by name, descending, so the highest-numbered file comes first; the
     * Arrays.asList view writes the order back into its array.
     */
    private static void getSortedFileListByName(List<File> fileList) {
        Collections.sort(fileList, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                return rhs.getName().compareTo(lhs.getName());
            }
        });
    }

    /**
     * True when free device space is below 20 MB.
     */
    private boolean spaceIsAlearting() {
        return getCurrentAvailableSpace() < FREE_SPACE_LIMIT;
    }

    /**
     * True when all files under the log root total more than 8 MB.
     */
    private boolean logSizeAlearting() {
        return getDirSize(getLogRoot()) > LOG_LIMIT;
    }

    /**
     * When free space is low, wipes all logs and returns whether that lifted free space back above
     * 20 MB. Otherwise it trims the logs if they exceed 8 MB and returns true. False also covers a
     * log root that cannot be created.
     */
    boolean freeSpace() {
        final File logRoot = getLogRoot();
        if (logRoot == null || !logRoot.exists()) {
            return false;
        }
        if (spaceIsAlearting()) {
            Log.w("LogcatHelper", "there is no available free and try to free space");
            freeLogFolder();
            if (!spaceIsAlearting()) {
                return true;
            } else {
                return false;
            }
        } else {
            checkAndFreeLogFiles();
            return true;
        }
    }

    /**
     * Deletes the root directory itself too; the next getLogRoot call recreates it.
     */
    private void freeLogFolder() {
        deleteFile(getLogRoot());
    }

    /**
     * Stricter than removeOldFolders: only today's folder is kept.
     */
    private void freeOldFolders() {
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStr = formatter.format(now);
        File[] oldFiles = getLogRoot().listFiles();
        for (File old : oldFiles) {
            if ((old.isDirectory() && !old.getName().contains(dateStr))) {
                deleteFile(old);
            } else {
                old.delete();
            }
        }
    }

    /**
     * Keeps the five highest-numbered files in today's folder and deletes the rest, e.g. with 000
     * to 007 it deletes 002, 001 and 000.
     */
    private void freeOldFiles() {
        File[] oldFiles = getLogFolder().listFiles();
        if (oldFiles != null) {
            List<File> oldFilesList = Arrays.asList(oldFiles);
            getSortedFileListByName(oldFilesList);
            if (oldFilesList.size() > 5) {
                int cnt = oldFilesList.size();
                for (int i = 5; i < cnt; i++) {
                    Log.w("LogcatHelper", "try to delete file:" + oldFilesList.get(i)
                            .getAbsoluteFile());
                    oldFilesList.get(i).delete();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static long getCurrentAvailableSpace() {
        File path = getStorageDir();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            availableBlocks = stat.getAvailableBytes();
        } else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
            availableBlocks *= blockSize;
        }
        return availableBlocks;
    }

    /**
     * Cheapest cut first: other days' folders go, and files in today's folder are deleted only if
     * the total is still above 8 MB.
     */
    void checkAndFreeLogFiles() {
        if (logSizeAlearting()) {
            Log.w(TAG, "the log size is > 8M" + ",try to free log files");
            freeOldFolders();
            Log.w(TAG, "old folders are deleted");
            if (logSizeAlearting()) {
                Log.w(TAG, "try to delete old log files");
                freeOldFiles();
            }
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two timers. The timer thread only queues
     * the check onto the executor, so cleanup never runs during an append. The first check runs 20
     * minutes after the timer starts.
     */
    private void startCleanUpTimer() {
        synchronized (this) {
            if (timer == null) {
                timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        singleThreadService.execute(new Runnable() {

                            @Override
                            public void run() {
                                final File logRoot = getLogRoot();
                                if (logRoot != null && getLogRoot().exists()) {
                                    spaceAvailable = freeSpace();
                                }
                            }
                        });
                    }
                };
                timer.schedule(task, FREE_SPACE_TIMER, FREE_SPACE_TIMER);
            }
        }
    }
}

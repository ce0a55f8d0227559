/*
 * Creates native offscreen images for a display and wraps them: mutable blank images, immutable
 * copies or regions of other images, and immutable images built from a path, a byte range, a
 * stream or ARGB pixels. Each native allocation runs through ImageOutOfMemoryVisitor, which
 * retries once after freeing collected offscreens, and checkError then turns negative result codes
 * into exceptions. Each constructed Image registers itself in OffscreenWeakRefPool so its native
 * offscreen can be deleted after the Image is collected. Images loaded by path are also recorded
 * in the display's path table, which is checked first, so loading the same trimmed path again
 * returns the live instance. Width and height are read from the native side, not stored.
 */
package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.GeometryTools;

import ej.bon.Util;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.MicroUIException;
import ej.microui.err.MicroUIErrorMessages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class Image {

    /**
     * Values for the type argument of the decoding createImage methods, handed unchanged to the
     * native decoder; the first attempt of the path loader passes -1 instead.
     */
    public static final int APP1 = 1;
    public static final int ART = 2;
    public static final int AVI = 3;
    public static final int AVS = 4;
    public static final int B = 5;
    public static final int BIE = 6;
    public static final int BIM8 = 7;
    public static final int BMP = 8;
    public static final int BMP_MONOCHROM = 9;
    public static final int C = 10;
    public static final int CAPTION = 11;
    public static final int CMYK = 12;
    public static final int CMYKA = 13;
    public static final int CUT = 14;
    public static final int DCM = 15;
    public static final int DCX = 16;
    public static final int DIB = 17;
    public static final int DPS = 18;
    public static final int DPX = 19;
    public static final int EPDF = 20;
    public static final int EPI = 21;
    public static final int EPS = 22;
    public static final int EPS2 = 23;
    public static final int EPS3 = 24;
    public static final int EPSF = 25;
    public static final int EPSI = 26;
    public static final int EPT = 27;
    public static final int FAX = 28;
    public static final int FILE = 29;
    public static final int FITS = 30;
    public static final int FPX = 31;
    public static final int FRACTAL = 32;
    public static final int FTP = 33;
    public static final int G = 34;
    public static final int G3 = 35;
    public static final int GIF = 36;
    public static final int GIF87 = 37;
    public static final int GRADIENT = 38;
    public static final int GRANITE = 39;
    public static final int GRAY = 40;
    public static final int H = 41;
    public static final int HDF = 42;
    public static final int HISTOGRAM = 43;
    public static final int HTM = 44;
    public static final int HTML = 45;
    public static final int HTTP = 46;
    public static final int ICB = 47;
    public static final int ICM = 48;
    public static final int ICO = 49;
    public static final int ICON = 50;
    public static final int IPTC = 51;
    public static final int JBG = 52;
    public static final int JBIG = 53;
    public static final int JP2 = 54;
    public static final int JPC = 55;
    public static final int JPEG = 56;
    public static final int JPG = 57;
    public static final int K = 58;
    public static final int LABEL = 59;
    public static final int LOGO = 60;
    public static final int M = 61;
    public static final int M2V = 62;
    public static final int MAP = 63;
    public static final int MAT = 64;
    public static final int MATTE = 65;
    public static final int MIFF = 66;
    public static final int MNG = 67;
    public static final int MONO = 68;
    public static final int MPC = 69;
    public static final int MPEG = 70;
    public static final int MPG = 71;
    public static final int MPR = 72;
    public static final int MPRI = 73;
    public static final int MSL = 74;
    public static final int MTV = 75;
    public static final int MVG = 76;
    public static final int NETSCAPE = 77;
    public static final int NULL = 78;
    public static final int O = 79;
    public static final int OTB = 80;
    public static final int P7 = 81;
    public static final int PAL = 82;
    public static final int PALM = 83;
    public static final int PBM = 84;
    public static final int PCD = 85;
    public static final int PCDS = 86;
    public static final int PCL = 87;
    public static final int PCT = 88;
    public static final int PCX = 89;
    public static final int PDB = 90;
    public static final int PDF = 91;
    public static final int PFA = 92;
    public static final int PFB = 93;
    public static final int PGM = 94;
    public static final int PICON = 95;
    public static final int PICT = 96;
    public static final int PIX = 97;
    public static final int PLASMA = 98;
    public static final int PM = 99;
    public static final int PNG = 100;
    public static final int PNM = 101;
    public static final int PPM = 102;
    public static final int PREVIEW = 103;
    public static final int PS = 104;
    public static final int PS2 = 105;
    public static final int PS3 = 106;
    public static final int PSD = 107;
    public static final int PTIF = 108;
    public static final int PWP = 109;
    public static final int R = 110;
    public static final int RAS = 111;
    public static final int RGB = 112;
    public static final int RGBA = 113;
    public static final int RLA = 114;
    public static final int RLE = 115;
    public static final int ROSE = 116;
    public static final int SCT = 117;
    public static final int SFW = 118;
    public static final int SGI = 119;
    public static final int SHTML = 120;
    public static final int STEGANO = 121;
    public static final int SUN = 122;
    public static final int SVG = 123;
    public static final int TEXT = 124;
    public static final int TGA = 125;
    public static final int TIF = 126;
    public static final int TIFF = 127;
    public static final int TILE = 128;
    public static final int TIM = 129;
    public static final int TTF = 130;
    public static final int TXT = 131;
    public static final int UIL = 132;
    public static final int UYVY = 133;
    public static final int VDA = 134;
    public static final int VICAR = 135;
    public static final int VID = 136;
    public static final int VIFF = 137;
    public static final int VST = 138;
    public static final int WBMP = 139;
    public static final int WPG = 140;
    public static final int X = 141;
    public static final int XBM = 142;
    public static final int XC = 143;
    public static final int XCF = 144;
    public static final int XPM = 145;
    public static final int XV = 146;
    public static final int XWD = 147;
    public static final int Y = 148;
    public static final int YUV = 149;

    public static final int INTERNAL = -1;

    // Codes returned by the native image loading
    public static final int NO_ERROR = 0;
    /**
     * A native result of 0 or more is an image id; these negatives are retried by
     * ImageOutOfMemoryVisitor (OUT_OF_MEMORY, TOO_MANY_IMAGES) or mapped to exceptions by
     * checkError.
     */
    public static final int INVALID_TYPE = -1;
    public static final int OUT_OF_MEMORY = -2;
    public static final int INVALID_FILE = -3;
    public static final int INVALID_PATH = -4;
    public static final int TOO_MANY_IMAGES = -5;

    /** =========================================================================================
     * Image corresponding native object.
     * ========================================================================================= */

    public int sd;

    /**
     * Only mutable images hand out a GraphicsContext, and the copy and region factories always
     * snapshot them because their pixels can still change.
     */
    public boolean mutable;

    /**
     * When false, allocateImage fills a new offscreen before use; copies and regions inherit the
     * flag.
     */
    public boolean useTransparency;

    /**
     * Supplies the graphics handle new offscreens are opened against and, for path images, the
     * cache table.
     */
    public final Display display;

    /** =========================================================================================
     * Constructor
     * ========================================================================================= */

    private Image() {
        this(null, 0, false, false);
    }

    /** -----------------------------------------------------------------------------------------
     * Creates a mutable image of the given size on the default display.
     * ----------------------------------------------------------------------------------------- */
    public static Image createImage(int width, int height) {
        return createImage(Display.getDefaultDisplay(), width, height);
    }

    public static Image createImage(Display display, int width, int height) {
        // The result is mutable and opaque, so allocateImage fills it before returning it.
        return allocateImage(display, width, height, true, false);
    }

    public static Image createImage(Image copy) {

        // An immutable image cannot change, so the same instance serves as its own copy; only
        // mutable images get a snapshot.
        if(!copy.mutable) {
            return copy;
        }

        // compute image parameters
        int width = NSystemDisplay.getWidth(copy.sd);
        int height = NSystemDisplay.getHeight(copy.sd);
        boolean useTransparency = copy.useTransparency;
        Display display = copy.display;

        // create an immutable image on a new offscreen
        int offscreenSd = openOffscreen(display.graphics.sd, width, height, useTransparency);
        Image image = new Image(display, offscreenSd, false, useTransparency);

        // draw bg image to fg image
        NSystemDisplay.copyAreaNative(image.sd, 0, 0, width, height, copy.sd, 0, 0, true);

        return image;
    }

    public static Image createImage(String path, int type) throws IOException {
        return createImage(Display.getDefaultDisplay(), path, type);
    }

    public static Image createImage(final Display display, String path, int type) throws IOException {

        // Per-display cache of images loaded by path, keyed by the trimmed path.
        Hashtable pathToWeakOffscreen = display.pathToWeakOffscreen;

        // trim and check the path
        String trimmedPath = path.trim();
        // Only absolute paths are accepted; any other path fails with IOException, and an empty or
        // all-blank path makes charAt(0) throw StringIndexOutOfBoundsException.
        if(trimmedPath.charAt(0) != '/') {
            throw new IOException();
        }

        // Holding the table's lock across lookup and load means two threads in this method that
        // load the same path get the same Image, because the constructor adds the table entry
        // before the lock is released.
        synchronized (pathToWeakOffscreen) {

            // get the image in the hash table
            Object hashImage = OffscreenWeakRefPool.getOffscreen(pathToWeakOffscreen, trimmedPath);
            // A hit is returned only while the cached Image is still reachable; after it is
            // collected get() yields null and the file is loaded again.
            if(hashImage != null)
                return (Image) hashImage;

            // the path is copied into the shared immortal buffer
            final byte[] pathBytes = Immortal.Bytes;
            synchronized (pathBytes) {

                // check file  "_raw" format
                String pathRaw = !trimmedPath.endsWith("_raw") ? (trimmedPath + "_raw") : trimmedPath;
                final int imagePathLen = Immortal.copyPath(pathRaw);
                // copyPath returns -1 when the path does not fit in the shared buffer.
                if(imagePathLen == -1) {
                    throw new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ImagePathTooLong));
                }

                // -------------------------- open raw image file ---------------------------
                int fileErrorCode = (new ImageOutOfMemoryVisitor() {
                    public int run() {
                        return NSystemDisplay.loadImageStream(display.graphics.sd, pathBytes, 0, imagePathLen, -1);
                    }
                }.callRun());

                if(fileErrorCode >= 0) {
                    // A raw image is registered as opaque, while the decoded one below is
                    // registered with transparency.
                    return new Image(display, fileErrorCode, false , false, trimmedPath);
                }

                // --------------------- Initialize the full path to be open ------------------------

                // drop the "_raw" suffix when it has been added
                int encodedPathLen = pathRaw == trimmedPath ? imagePathLen : imagePathLen - 4;

                // This time failures surface: the decoder gets the caller's type, and checkError
                // maps a negative code to an exception.
                fileErrorCode = checkError((new ImageOutOfMemoryVisitor() {
                    public int run() {
                        return NSystemDisplay.loadImageStream(display.graphics.sd, pathBytes, 0, encodedPathLen, type);
                    }
                }.callRun()));

                return new Image(display, fileErrorCode, false , true, trimmedPath);
            }
        }
    }

    public static Image createImage(byte[] buffer, int off, int len, int type) {
        return createImage(Display.getDefaultDisplay(), buffer, off, len, type);
    }

    public static Image createImage(Display display, byte[] buffer, int off, int len, int type) {

        try {
            // Written as buffer.length - len < off, not off + len > buffer.length, so a huge len
            // cannot overflow: length 10, off 8 and len 3 give 7 < 8 and throw.
            if(off < 0 || off > buffer.length || len < 0 || (buffer.length - len) < off) {
                throw new ArrayIndexOutOfBoundsException();
            }
            // checkError throws IllegalArgumentException for an invalid file and MicroUIException
            // for an undecodable type; only its IOException for an invalid path is rethrown here
            // as MicroUIException, because this method declares no checked exception.
            int offscreen = checkError(allocateImage(display, buffer, off, len, type));
            return new Image(display, offscreen, false, true);
        } catch (IOException e) {
            throw new MicroUIException();
        }
    }

    public static Image createImage(Image image, int x, int y, int width, int height)  {
        if(width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        // The region must lie inside the source: in a 100-pixel-wide image, x 90 allows a width of
        // at most 10. Subtracting instead of adding avoids overflow.
        if(x < 0 || y < 0 || image.getWidth() - x < width || image.getHeight() - y < height) {
            throw new IllegalArgumentException();
        }

        int imageSd = image.sd;

        // a mutable image is always copied; an immutable image covering the whole area is returned as is
        if(image.mutable || x != 0 || y != 0
                || width != NSystemDisplay.getWidth(imageSd) || height != NSystemDisplay.getHeight(imageSd)) {

            boolean useTransparency = image.useTransparency;
            Display display = image.display;

            // create the separate offscreen image
            int offscreenSd = openOffscreen(display.graphics.sd, width, height, useTransparency);
            // Copies the requested rectangle of the source to (0,0) of the new offscreen, so the
            // result is exactly width by height.
            NSystemDisplay.drawRegion(imageSd, x, y, width, height, 0, offscreenSd, 0, 0, true, true);

            image = new Image(display, offscreenSd, false, useTransparency);
        }

        return image;
    }

    /**
     * not mutable
     * @param stream
     * @param imageType
     * @return
     * @throws IOException
     */
    public static Image createImage(InputStream stream, int imageType) throws IOException {
        return createImage(Display.getDefaultDisplay(), stream, imageType);
    }

    public static Image createImage(Display display, InputStream stream, int imageType) throws IOException {

        // available() is only an estimate and may be 0, hence the +1; the array is one byte larger
        // than the first read may fill.
        int inputBufferLen = stream.available() + 1; // at least, the initial size of the buffer is one byte long.
        byte[] inputBuffer = new byte[inputBufferLen + 1];

        // off counts the bytes buffered so far and offTryImage the count at the last decode
        // attempt, so decoding reruns only when new bytes have arrived.
        int off = 0 ;
        int offTryImage = 0;
        int remaining = inputBufferLen;
        int read = stream.read(inputBuffer, off, remaining);
        int tryImageLen;
        int sd;

        // waits at most this delay for more data before giving up
        long bufferingMillietimeOut = 500;
        long bufferingBeginTime;

        while (read != -1) {

            off += read;
            remaining -= read;

            // try to create image if the image is valid then return
            if (off != offTryImage) {

                // Each attempt decodes the whole prefix from index 0. A negative result, such as
                // for truncated data, is not an error yet and the loop waits for more bytes,
                // although exhausted memory still throws through ImageOutOfMemoryVisitor.
                sd = allocateImage(display, inputBuffer, 0, off, imageType);

                if (sd >= 0) {
                    return new Image(display, sd, false, true);
                }

                offTryImage = off;
            }

            // wait for more data
            bufferingBeginTime = Util.platformTimeMillis();

            // Polls every 200 ms until data is available or 500 ms have passed since the wait
            // began, so a stalled stream ends the loop.
            while (stream.available() == 0 && (Util.platformTimeMillis() - bufferingBeginTime < bufferingMillietimeOut)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            tryImageLen = stream.available();

            // no more data to read than exit
            if (tryImageLen == 0) {
                break;
            }

            // buffer has to grow up
            if (remaining <= tryImageLen) {
                inputBufferLen = (off + tryImageLen) << 1;
                byte[] bytes = new byte[inputBufferLen];
                System.arraycopy(inputBuffer, 0, bytes, 0, off);
                inputBuffer = bytes;
                remaining = inputBufferLen - off;
            }
            read = stream.read(inputBuffer, off, tryImageLen);
        }

        try {
           // Reached at end of stream or after the timeout. The final attempt goes through the
           // checked byte-array path so that a failure becomes an exception, and an invalid file's
           // IllegalArgumentException is turned into IOException.
           return createImage(display, inputBuffer, 0, off, imageType);
        } catch (IllegalArgumentException e) {
            throw new IOException();
        }
    }

    // Creates an immutable image with the specified pixel data.
    public static Image createImage(int[] rgb, int offset, int scanlen, int width, int height, boolean transparency) {
        return createImage(Display.getDefaultDisplay(), rgb, offset, scanlen, width, height, transparency);
    }

    public static Image createImage(Display display, int[] rgb, int offset, int scanlen, int width, int height, boolean transparency) {

        // Checks rgb, offset and scanlen against width and height before any native offscreen is
        // opened.
        GeometryTools.checkScanBounds(rgb.length, offset, scanlen, width, height);

        // An opaque image is first filled by allocateImage, and then the pixels are drawn over it.
        Image image = allocateImage(display, width, height, false, transparency);

        NSystemDisplay.drawARGB(image.sd, rgb, offset, scanlen, 0, 0, width, height, false);
        return image;
    }

    /** =========================================================================================
     * API
     * ========================================================================================= */
    public GraphicsContext getGraphicsContext() {
        // Only a mutable image can be drawn into; an immutable one throws
        // IllegalArgumentException.
        if (!mutable) {
            throw new IllegalArgumentException();
        }

        // The context keeps a reference to this image and takes the native size at the time it is
        // created.
        return new ImageGraphicsContext(this, this.display, this.sd, NSystemDisplay.getWidth(sd), NSystemDisplay.getHeight(sd));
    }

    public Display getDisplay() {
        return display;
    }

    public int getWidth() {
        // Both accessors query the native offscreen on every call, so no size is cached in Java.
        return NSystemDisplay.getWidth(sd);
    }

    public int getHeight() {
        return NSystemDisplay.getHeight(sd);
    }

    public boolean isMutable() {
        return mutable;
    }

    public void getARGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        // A temporary context used only for reading, so this works on immutable images too. It is not
        // initialized, so the colour, filter and clip of a context drawing into this image stay.
        GraphicsContext graphics = new GraphicsContext(this.display, this.sd, NSystemDisplay.getWidth(sd), NSystemDisplay.getHeight(sd), false);
        graphics.getARGB(rgbData, offset, scanlength, x, y, width, height);
    }

    public boolean collidesWith(int x1, int y1, int width1, int height1, Image backImage, int x2, int y2, int width2, int height2, int foreAnchor, int backAnchor, boolean isPerPixel) {
        // isPerPixel sets bit 24 of the attribute word, and false passes 0.
        return NSystemDisplay.collidesWith(sd, x1, y1, width1, height1, backImage.sd, x2, y2, width2, height2, foreAnchor, backAnchor, isPerPixel ? 1 << 24 : 0);
    }

    public boolean collidesWith(int x1, int y1, int width1, int height1, Image backImage, int x2, int y2, int width2, int height2, int foreAnchor, int backAnchor, int alphaLevelThreshold) {

        // -1 disables the alpha threshold, otherwise bit 25 flags it
        int attribute = (alphaLevelThreshold == -1) ? 0 : (1 << 25) | (alphaLevelThreshold & 0x00FFFFFF);
        // A threshold of 128 gives 0x2000000 | 0x80 = 0x2000080; the 24-bit mask keeps a large
        // threshold out of the flag bits.
        return NSystemDisplay.collidesWith(sd, x1, y1, width1, height1, backImage.sd, x2, y2, width2, height2, foreAnchor, backAnchor, attribute);
    }

    /** =========================================================================================
     * Behaviors
     * ========================================================================================= */

    public Image(Display display, int offscreenSd, boolean mutable, boolean useTransparency) {
        this(display, offscreenSd, mutable, useTransparency, null);
    }

    public Image(Display display, int nativeid, boolean mutable, boolean useTransparency, String path) {
        this.sd = nativeid;
        this.mutable = mutable;
        this.useTransparency = useTransparency;
        this.display = display;
        // With a path, the pool's ImageFromPathWeakReference also enters the image in
        // display.pathToWeakOffscreen, which the path loader searches, and removes that entry when
        // the native offscreen is deleted.
        if(path == null) {
            OffscreenWeakRefPool.addImage(this, nativeid);
        } else {
            OffscreenWeakRefPool.addImageFromPath(this, nativeid, display, path);
        }
    }

    private static int allocateImage(final Display display,final byte[] buffer, final int off, final int len, final int type) {
        return (new ImageOutOfMemoryVisitor() {
            @Override
            public int run() {
                // Returns the native code unchecked, 0 or more being an id, so callers such as the
                // stream loader can treat a failure as "retry later".
                return NSystemDisplay.loadImage(display.graphics.sd, buffer, off, len, type);
            }
        }).callRun();
    }

    private static Image allocateImage(final Display display, int width, int height, boolean mutable, boolean useTransparency) {
        // A width or height of zero or less is refused before any native call.
        if(width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        int offscreenSd = openOffscreen(display.graphics.sd, width, height, useTransparency);

        // an opaque offscreen is filled before use
        if(!useTransparency) {
            // Sets the colour -1 with the filters kept, then fills the whole area, so an opaque
            // image starts from a known fill.
            NSystemDisplay.setAvailableColor(offscreenSd, -1, GraphicsContext.KEEP_FILTER, GraphicsContext.KEEP_FILTER);
            NSystemDisplay.drawRect(offscreenSd, 0, 0, width, height, GraphicsContext.FILL_MODE, true);
        }

        return new Image(display, offscreenSd, mutable, useTransparency);
    }

    /**
     * Synchronized on the class, so offscreens are opened one at a time. A negative result left
     * after the visitor's retry throws MicroUIException with the code in its message.
     */
    private static final synchronized int openOffscreen(final int destSd, final int width, final int height, final boolean useTransparency) {
        int offscreenSd = (new ImageOutOfMemoryVisitor() {
            @Override
            public int run() {
                return NSystemDisplay.openOffScreen(destSd, width, height, useTransparency);
            }
        }).callRun();

        if(offscreenSd < 0) {
            throw new MicroUIException("openOffscreen " + offscreenSd);
        }

        return offscreenSd;
    }

    private static final int checkError(int code) throws IOException {
        // Maps native loading codes: INVALID_TYPE to MicroUIException with the cannot-decode
        // message, INVALID_PATH to IOException, INVALID_FILE to IllegalArgumentException, and any
        // other negative to MicroUIException "checkError " followed by the code. Values of 0 or
        // more are ids and are returned unchanged.
        if(code == INVALID_TYPE) {
            throw new MicroUIException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.ImageCannotDecode));
        } else if(code == INVALID_PATH) {
            throw new IOException();
        } else if(code == INVALID_FILE) {
            throw new IllegalArgumentException();
        } else if (code < 0) {
            throw new MicroUIException(checkError + code);
        } else {
            return code;
        }
    }

    static private final String checkError = "checkError ";
}

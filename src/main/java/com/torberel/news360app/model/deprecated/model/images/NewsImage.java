/*
 * Models one article image: it is filled from v3 or v5 server JSON or from an ImageFragment,
 * builds its download URL with size, format and compression parameters for CDN hosts, and decodes
 * the downloaded stream into a bitmap or an animated GIF. The requested size (width, height) and
 * the source size (serverWidth, serverHeight) drive URL sizing, and a non-null imageSize switches
 * to a named size. Bitmaps are held strongly, or also weakly in mixed mode, where a collected
 * bitmap resets the loaded state. updateStorageFileName must run before saveToStorage or
 * loadFromStorage, and parceling keeps one fixed field order.
 */
package com.torberel.news360app.model.deprecated.model.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.command.binary.ImageCommand.ImageServerSize;
import com.torberel.news360app.model.command.binary.ImageCommand.ImageSize;
import com.torberel.news360app.model.deprecated.fragments.ImageFragment;
import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.model.deprecated.model.base.StorageLoadable;
import com.torberel.news360app.model.deprecated.net.NetworkConditionTracker;
import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.model.helper.V3ParseHelper;
import com.torberel.news360app.model.helper.V5ParseHelper;
import com.torberel.news360app.network.filesystem.FileManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.FileUtil;
import com.torberel.news360app.tools.ImageUtil;
import com.torberel.news360app.tools.RectF;
import com.torberel.news360app.tools.Size;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsImage extends LoadableModelObjectBase implements Parcelable, StorageLoadable, Serializable {

	private static final long serialVersionUID = -4913716937225486963L;

    /**
     * Duplicate ids equal to this value never count as comparable in canCompareDuplicateId or
     * isDuplicateById.
     */
    private static final UUID EMPTY_UUID = new UUID(0, 0);

	private static final String FOLDER_SAVED = "saved";

	/**
	 * Upper bound for explicit width and height in URLs: the smaller of 1024 dp in pixels and the
	 * device's maximum texture size, so the result also fits a texture.
	 */
	public static final int IMAGE_MAX_SIZE = Math.min((int) UIUtils.convertDipToPixels(1024), UIUtils.getMaximumTextureSize());
	
	/**
	 * SourceName values equal to this literal text are ignored when parsing v3 JSON.
	 */
	private final String NULL_STRING = "null";
    private final String MIMETYPE_GIF = "image/gif";
	
	private long id;
	
	/**
	 * Requested display size; when positive it wins over the server size in getAllowedSize and
	 * getImageRatio.
	 */
	private int width;
	private int height;

	/**
	 * Size of the source image as reported by the server; used for infographic detection and for
	 * choosing the original size.
	 */
	private int serverWidth;
	private int serverHeight;
	
	/**
	 * Appended to explicit-size URLs as "&mode=" when non-zero.
	 */
	private int mode;
    /**
     * -1 until set from v3 "OrderIndex" or by setIndexInList.
     */
    private int indexInList = -1;
    /**
     * Passed to the ImageUtil decoders in loadFromStream.
     */
    private int sampleRate = 1;

	private String url;
	private String mediaName;
    private String caption;
	private UUID guid;
	private String mimeType;

	private List<RectF> faces = new ArrayList<RectF>();
	
	private boolean useCompress;
	private boolean isVertical;
	private boolean isScalable;
	private boolean isRounded;
	
	private UUID duplicateId;
	/**
	 * When non-null, getSizeParams uses a named size instead of explicit width and height.
	 */
	private ImageCommand.ImageSize imageSize;

	//if useMixedSoftReferenceImage = true, image is additionally kept as a weak reference
	//and the strong reference may be cleared; else image stored in image field only
    private boolean useMixedSoftReferenceImage;
	private transient Bitmap image;
	private transient Movie gif;
    /**
     * Second handle on the bitmap in mixed mode; it lets the bitmap survive only while something
     * else still holds it.
     */
    private transient WeakReference<Bitmap> softImage;
	
	private transient OnLoadCallback onLoadCallback;
    /**
     * Absolute path under the article's saved folder, set by updateStorageFileName; null until
     * then, which makes loadFromStorage return false.
     */
    private transient String storageFileName;
	
	private ImageType imageType = ImageType.UNDEFINED;
	public enum ImageType {
		LOGO, UNDEFINED
	}

	/**
	 * Parses with the given API version; a malformed object surfaces as InvalidServerObjectError
	 * from loadFromJSON.
	 */
	public static NewsImage fromJson(JSONObject json, int version) {
		NewsImage image = new NewsImage();
		image.loadFromJSON(json, version);
		
		return image;
	}

	/**
	 * Returns null when the chosen source (srcSelected when selected, else src) is null or empty.
	 * The fragment's max size replaces its size only when both are larger: 300x200 with max
	 * 1200x800 becomes 1200x800, but max 1200x150 keeps 300x200. The same size is used as server
	 * and display size, and a height at least three times the width picks XLARGE over LARGE.
	 */
	public static NewsImage fromFragment(ImageFragment fragment, boolean selected) {
        String imageUrl = selected ? fragment.srcSelected : fragment.src;
		if (StringUtil.isNullOrEmpty(imageUrl))
			return null;

		imageUrl = V5ParseHelper.fixImageSchemeIfNeeded(imageUrl);

        NewsImage image = new NewsImage();
		
		int width = fragment.width;
		int height = fragment.height;
		if (fragment.maxWidth > width && fragment.maxHeight > height) {
			width = fragment.maxWidth;
			height = fragment.maxHeight;
		}

        ImageSize imageSize = isInfographics(width, height) ? ImageSize.XLARGE : ImageSize.LARGE;
		
		image.setServerSize(width, height);
		image.setSize(width, height);
        image.setImageSize(imageSize);
		image.setMode(Constants.IMAGE_MODE_LONGRECT);
		image.setServerUrl(imageUrl);
		image.setMimeType(fragment.mimeType);
		image.setDuplicateId(fragment.duplicateId);
        image.setCaption(fragment.alt);
		
		return image;
	}

	public NewsImage() {
		this(-1);
	}

	public NewsImage(long id) {
		this.id = id;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * mirrored in the other or every later field is misread.
	 */
	protected NewsImage(Parcel parcel) {
		super(parcel);

		this.id = parcel.readLong();
		this.width = parcel.readInt();
		this.height = parcel.readInt();
		this.serverWidth = parcel.readInt();
		this.serverHeight = parcel.readInt();
		this.mode = parcel.readInt();
		this.indexInList = parcel.readInt();
		this.url = parcel.readString();
		this.mediaName = parcel.readString();
		this.caption = parcel.readString();
		// writeToParcel stores a null guid or duplicateId as "0-0-0-0-0", so these reads never
		// yield null.
		this.guid = UUID.fromString(parcel.readString());
		this.duplicateId = UUID.fromString(parcel.readString());
		this.sampleRate = parcel.readInt();
		this.mimeType = parcel.readString();
		this.imageType = ImageType.valueOf(parcel.readString());

		// Five flags in the same order as in writeToParcel; the image bitmap, gif and callbacks
		// are transient and are not parceled.
		boolean[] booleans = new boolean[5];
		parcel.readBooleanArray(booleans);
        this.useMixedSoftReferenceImage = booleans[0];
		this.isVertical = booleans[1];
		this.isScalable = booleans[2];
		this.useCompress = booleans[3];
		this.isRounded = booleans[4];

        // -1 in the parcel restores a null imageSize.
        this.imageSize = readImageSize(parcel);

		parcel.readTypedList(this.faces, RectF.CREATOR);
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	
	private String getDefaultUrl(Context context) {
        return getServerUrl();
	}
	
	public ImageType getImageType() {
		return imageType;
	}

	public String getServerUrl() {
		return url;
	}

    public void setServerUrl(String url) {
        this.url = url;
    }

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setIndexInList(int indexInList) {
		this.indexInList = indexInList;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getIndexInList() {
		return indexInList;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
	
	public boolean isUseCompress() {
		return useCompress;
	}

	public void setUseCompress(boolean useCompress) {
		this.useCompress = useCompress;
	}

	public boolean isVertical() {
		return isVertical;
	}

	public boolean isScalable() {
		return isScalable;
	}

    @Override
    public boolean isValid() {
        // Valid when it has either a guid or a non-empty URL; the other fields play no part.
        return guid != null || !StringUtil.isNullOrEmpty(url);
    }

	public boolean isGif() {
		return MIMETYPE_GIF.equals(mimeType);
	}

    public boolean isInfographics() {
        // Uses the server size, not the display size.
        return isInfographics(serverWidth, serverHeight);
    }

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setFaces(List<RectF> faces) {
		this.faces = faces;
	}

	public List<RectF> getFaces() {
		return faces;
	}

	public UUID getDuplicateId() {
		return duplicateId;
	}

	public void setDuplicateId(UUID duplicateId) {
		this.duplicateId = duplicateId;
	}
	
	/**
	 * Hides bitmaps that have been recycled, returning null in that case just as if no image were
	 * loaded.
	 */
	public Bitmap getImage() {
		Bitmap bitmap = getImageInternal();
		return bitmap == null || !bitmap.isRecycled() ? bitmap : null;
	}
	
	public Movie getGif() {
		return gif;
	}

	/**
	 * Without mixed mode this is the image field. In mixed mode the strong reference wins; if it
	 * was cleared and the weak one is gone after a finished load, the loaded flag is reset so the
	 * next load request fetches the image again, and null is returned.
	 */
	private Bitmap getImageInternal() {
        if (useMixedSoftReferenceImage) {
            if (image != null) {
                return image;
            } else if (isLoaded() && !isLoading() && (softImage == null || softImage.get() == null)) {
                //bitmap is null but was loaded. Needs to reload.
                resetLoaded();
                return null;
            }
            return softImage != null ? softImage.get() : null;
        }
        return image;
    }

	/**
	 * In mixed mode the bitmap is also wrapped in a weak reference so
	 * clearImageIfMixedSoftReferenceImage can drop the strong one later; passing null clears both.
	 */
	public void setImage(Bitmap imageBitmap) {
        if (useMixedSoftReferenceImage) {
            if (imageBitmap != null) {
                softImage = new WeakReference<Bitmap>(imageBitmap);
            } else {
                softImage = null;
            }
        }
        image = imageBitmap;
	}

    /**
     * Drops only the strong references; the weak one keeps the bitmap reachable until it is
     * collected, after which getImageInternal triggers a reload.
     */
    public void clearImageIfMixedSoftReferenceImage() {
        if (useMixedSoftReferenceImage) {
            image = null;
            gif = null;
        }
    }
	
	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}
	
	public void setServerSize(int width, int height) {
		setServerWidth(width);
		setServerHeight(height);
	}
	
	public int getServerWidth() {
		return serverWidth;
	}

	public void setServerWidth(int serverWidth) {
		this.serverWidth = serverWidth;
	}

	public int getServerHeight() {
		return serverHeight;
	}

	public void setServerHeight(int serverHeight) {
		this.serverHeight = serverHeight;
	}

	public ImageCommand.ImageSize getImageSize() {
		return imageSize;
	}

	public void setImageSize(ImageCommand.ImageSize imageSize) {
		this.imageSize = imageSize;
	}
	
	public void setUseMixedSoftReferenceImage(boolean useMixedSoftReferenceImage) {
		this.useMixedSoftReferenceImage = useMixedSoftReferenceImage;
	}

    public boolean isUseMixedSoftReferenceImage() {
        return useMixedSoftReferenceImage;
    }

    @Override
	public void loadFromJSON(JSONObject json) {
		loadFromJSON(json, 3);
	}

	@Override
	public void loadFromJSON(JSONObject json, int apiVersion) {
		try {
			if (apiVersion == 5) {
				parseFromV5(json);
			} else {
				parseFromV3(json);
			}
		} catch (JSONException e) {
			Log.e("com.torberel.model", e.getMessage());
			throw new InvalidServerObjectError(e);
		}
	}
	
	private void parseFromV5(JSONObject json) throws JSONException {

		id = json.optLong("id");
		url = new String(json.getString("url").toCharArray());
		url = V5ParseHelper.fixImageSchemeIfNeeded(url);

		if (json.has("width"))
			serverWidth = json.getInt("width");
		if (json.has("height"))
			serverHeight = json.getInt("height");

        if (json.has("type")) {
            // Any type other than "logo" leaves the image UNDEFINED.
            imageType = json.getString("type").equals("logo") ? NewsImage.ImageType.LOGO : NewsImage.ImageType.UNDEFINED;
        }

		// Picked at random on each parse, true for an even draw, so the flag is not stable across
		// parses.
		isVertical = (int) (Math.random() * Integer.MAX_VALUE) % 2 == 0;

		V5ParseHelper helper = new V5ParseHelper();
		String contentHash = helper.string(json, "content_hash", false);
		// Empty or missing content_hash leaves duplicateId unchanged, so URL comparison is used in
		// isDuplicate.
		if (contentHash != null && contentHash.length() > 0) {
			duplicateId = UUID.fromString(contentHash);
		}
		faces = helper.parseSortedFaces(json);
	}

	private void parseFromV3(JSONObject json) throws JSONException  {
		url = new String(json.getString("Url").toCharArray());
		// A missing, JSON null or empty Guid leaves guid null; a parsed value of 0-0-0-0-0 is also
		// reset to null, so isValid then depends on the URL.
		if (json.has("Guid") && !json.isNull("Guid") && !json.getString("Guid").equals("")) {
			guid = UUID.fromString(json.getString("Guid"));
			if (guid.compareTo(UUID.fromString("0-0-0-0-0")) == 0)
				guid = null;
		}
		
		if (json.has("Width"))
			serverWidth = json.getInt("Width");
		if (json.has("Height"))
			serverHeight = json.getInt("Height");
		if (json.has("OrderIndex"))
			indexInList = json.getInt("OrderIndex");
		
		if (json.has("IsLogo")) {
			imageType = json.optBoolean("IsLogo") ? NewsImage.ImageType.LOGO : NewsImage.ImageType.UNDEFINED;
		}
		
		String sourceName = new String(json.optString("SourceName").toCharArray());
		// The literal text "null" is skipped as well as empty values.
		if (!StringUtil.isNullOrEmpty(sourceName) && !sourceName.equals(NULL_STRING)) {
			mediaName = sourceName;
		}
		id = json.optLong("Id");

		isScalable = json.optBoolean("IsScalable");
		isVertical = (int) (Math.random() * Integer.MAX_VALUE) % 2 == 0;

		V3ParseHelper helper = new V3ParseHelper();
		String dubMd5 = helper.string(json, "DubMd5", false);
		if (dubMd5 != null && dubMd5.length() > 0) {
			duplicateId = UUID.fromString(dubMd5);
		}
		faces = helper.parseSortedFaces(json);
	}
	
	/**
	 * Builds the URL from the server size with network quality off, so the file name depends only
	 * on the image and not on the current display size or connection. The display size is restored
	 * afterwards, so it must be read before the call and put back after it.
	 */
	public void updateStorageFileName(Context context, long articleId) {
		int width = this.width;
		int height = this.height;
		setSize(serverWidth, serverHeight);
        
        String url = getUrl(context, false);
        DeveloperLog.v("ArticleSavingRunnable", "StorageFileName url: " + url);

		setSize(width, height);
        File outputFile = new File(getSavedFolder(context, articleId), "Image_" + StringUtil.md5(url));
        this.storageFileName = outputFile.getAbsolutePath();
	}

    public String getStorageFileName() {
        return storageFileName;
    }
    
	@Override
	public void loadFromStream(InputStream stream) {
		// GIF data is read fully into memory so the same bytes can be decoded twice: first as a
		// Movie, then, if that fails or reports a zero width or height, as a still bitmap using
		// sampleRate.
		if (isGif()) {
            byte[] data = FileUtil.dataFromStream(stream);
            gif = Movie.decodeByteArray(data, 0, data.length);
            if (gif == null || gif.width() == 0 || gif.height() == 0) {
                gif = null;
                Bitmap bitmap = ImageUtil.loadFromData(data, sampleRate);
                processLoadedBitmap(bitmap);
            }
		} else {
            Bitmap bitmap = ImageUtil.loadFromStream(stream, sampleRate);
            processLoadedBitmap(bitmap);
		}
	}

    /**
     * For rounded images a circular copy is stored and the decoded source is recycled; the copy
     * must be made before recycling. A null bitmap is stored as is.
     */
    void processLoadedBitmap(Bitmap bitmap) {
        if (isRounded && bitmap != null) {
            setImage(ImageUtil.getCircleBitmap(bitmap));
            bitmap.recycle();
        } else {
            setImage(bitmap);
        }
    }
	
	@Override
	public String getCacheUniqueHash(Context context) {
		return StringUtil.md5(getUrl(context, false));
	}
	
	@Override
	public Header[] getHttpHeaders(Context context) {
		return null;
	}

    @Override
    public boolean useSessionUUID() {
        return false;
    }

    @Override
	public String getUrl(Context context) {
		return getUrl(context, true);
	}

    /**
     * Size parameters are appended only to non-null URLs that GlobalDefs.isImageCDN accepts; other
     * URLs are returned unchanged.
     */
    public String getUrl(Context context, boolean applyNetworkQuality) {
        String url = getDefaultUrl(context);
        return url != null && GlobalDefs.isImageCDN(url) ? url + getSizeParams(context, applyNetworkQuality) : url;
    }

	private String getSizeParams(Context context, boolean applyNetworkQuality) {
        return imageSize != null ? getMnemonicSizeParams(context, applyNetworkQuality) : getExplicitSizeParams(context, applyNetworkQuality);
	}

    /**
     * On LOW quality the named size steps down one index, except for ORIGINAL or the first size.
     * The result looks like "&size=<name>&format=webp".
     */
    private String getMnemonicSizeParams(Context context, boolean applyNetworkQuality) {
        ImageSize imageSize = this.imageSize;
        if (applyNetworkQuality) {
            NetworkConditionTracker.NetworkQuality networkQuality = getImageLoadQuality(context);
            switch (networkQuality) {
                case LOW:
                    int index = imageSize.ordinal();
                    if (imageSize != ImageSize.ORIGINAL && index > 0) {
                        imageSize = ImageSize.imageSizeFromIndex(--index);
                    }
                    break;
            }
        }

        return "&size=" + sizeName(imageSize) + getUrlBasePart();
    }

    /**
     * Falls back to ORIGINAL when the image already fits inside the mapped server size.
     */
    private String sizeName(ImageSize imageSize) {
        ImageServerSize serverSize = ImageCommand.serverSize(imageSize);
        if (shouldUseOriginalSize(serverSize)) {
            serverSize = ImageServerSize.ORIGINAL;
        }
        return serverSize.sizeName();
    }

    /**
     * True only when both server dimensions are known (positive) and fit within the size's box:
     * 500x300 against a 640x480 box gives true, while an unknown width of 0 gives false.
     */
    private boolean shouldUseOriginalSize(ImageServerSize imageSize) {
        Size size = imageSize.sizeValue();
        boolean widthFits = getServerWidth() > 0 && getServerWidth() <= size.getWidth();
        boolean heightFits = getServerHeight() > 0 && getServerHeight() <= size.getHeight();
        return widthFits && heightFits;
    }

    /**
     * LOW falls through into NORMAL, so it both halves the size and adds compression; any other
     * quality keeps the full size uncompressed. With an allowed 800x600, mode 3 and LOW this gives
     * "&width=400&height=300&mode=3&format=webp&compress=true". Zero dimensions and mode 0 are
     * left out.
     */
    private String getExplicitSizeParams(Context context, boolean applyNetworkQuality) {
        int[] allowedSize = getAllowedSize();
        boolean compress = false;
        if (applyNetworkQuality) {
            NetworkConditionTracker.NetworkQuality networkQuality = getImageLoadQuality(context);
            switch (networkQuality) {
                case LOW:
                    allowedSize[0] /= 2;
                    allowedSize[1] /= 2;
                case NORMAL:
                    compress = true;
                    break;
            }
        }

        return (allowedSize[0] != 0 ? "&width=" + allowedSize[0] : "")
                + (allowedSize[1] != 0 ? "&height=" + allowedSize[1] : "")
                + (mode != 0 ? "&mode=" + mode : "")
                + getUrlBasePart()
                + (compress ? "&compress=true" : "");
    }

    private NetworkConditionTracker.NetworkQuality getImageLoadQuality(Context context) {
        NetworkConditionTracker.NetworkQuality networkQuality;
        SettingsManager.ImageQuality imageQuality = SettingsManager.getInstance(context).getImageQuality();

        // A LOW user setting forces LOW regardless of the network; HIGH follows the network but
        // never goes below NORMAL; any other setting follows the tracker as is.
        switch (imageQuality) {
            case LOW:
                networkQuality = NetworkConditionTracker.NetworkQuality.LOW;
                break;
            case HIGH:
                networkQuality = NetworkConditionTracker.getInstance().getNetworkQuality();
                if(networkQuality == NetworkConditionTracker.NetworkQuality.LOW) {
                    networkQuality = NetworkConditionTracker.NetworkQuality.NORMAL;
                }
                break;
            default:
                networkQuality = NetworkConditionTracker.getInstance().getNetworkQuality();
        }
        return networkQuality;
    }

    private String getUrlBasePart() {
        return "&format=webp";
    }

	/**
	 * Display size wins; otherwise the server size is used only if it exceeds IMAGE_MAX_SIZE, else
	 * 0, which omits the parameter. Oversized values are clamped while keeping the ratio: with a
	 * limit of 2048 and 4096x1024 (ratio 4), width becomes 2048 and height 512. Both checks run,
	 * so a clamped width can still lead to a clamped height.
	 */
	private int[] getAllowedSize() {
		int width = this.width > 0 ? this.width : serverWidth > IMAGE_MAX_SIZE ? serverWidth : 0;
		int height = this.height > 0 ? this.height : serverHeight > IMAGE_MAX_SIZE ? serverHeight : 0;
		
		if (width > 0 || height > 0) {
			float ratio = getImageRatio();
			if (width > IMAGE_MAX_SIZE) {
				width = IMAGE_MAX_SIZE;
				height = (int) (width / ratio);
			}
			if (height > IMAGE_MAX_SIZE) {
				height = IMAGE_MAX_SIZE;
				width = (int) (height * ratio);
			}
		}
		
		return new int[] { width, height };
	}

	/**
	 * Uses the display size when both parts are positive, then the server size, else a square
	 * ratio of 1.
	 */
	private float getImageRatio() {
		final float width = this.width > 0 && this.height > 0 ? this.width
				: serverWidth > 0 && serverHeight > 0 ? serverWidth
						: IMAGE_MAX_SIZE;
		final float height = this.width > 0 && this.height > 0 ? this.height
				: serverWidth > 0 && serverHeight > 0 ? serverHeight
						: IMAGE_MAX_SIZE;

		return width / height;
	}

	public static File getSavedFolder(Context context, long articleId) {
		return new File(FileManager.getInstance(context).getSavedFolder(), "Article_" + articleId);
	}
	
	/**
	 * Writes to storageFileName, so updateStorageFileName must have run first.
	 */
	public void saveToStorage(InputStream inputStream) {
		ImageUtil.saveImage(inputStream, storageFileName);
	}
	
	@Override
	public boolean loadFromStorage(Context context) {
		if (StringUtil.isNullOrEmpty(storageFileName))
			return false;

		File cachedFile = new File(storageFileName);
		// A missing path or a directory returns false; an existing file is decoded without
		// sampleRate or rounding.
		if (cachedFile.isFile() && cachedFile.exists()) {
			setImage(ImageUtil.loadFromFile(cachedFile.getAbsolutePath()));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Does nothing while a load is running or before one has finished, so an in-flight load is not
	 * undone.
	 */
	public void resetLoaded() {
		if (!isLoaded() || isLoading())
			return;
		
		setLoaded(false);
		setImage(null);
	}

    public void setRounded(boolean rounded) {
	    isRounded = rounded;
    }

	public boolean isRounded() {
		return isRounded;
	}

	public UUID getGuid() {
		return guid;
	}
	
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	public int getSampleRate() {
		return sampleRate;
	}

    /**
     * Compares by duplicate id when both sides have one that is usable, otherwise by
     * case-insensitive URL; a null image is never a duplicate.
     */
    public boolean isDuplicate(Context context, NewsImage image) {
        boolean result = false;
        if (image != null) {
            UUID imageDuplicateId = image.getDuplicateId();
            if (canCompareDuplicateId(imageDuplicateId)) {
                result = isDuplicateById(imageDuplicateId);
            } else {
                result = isDuplicateByUrl(context, image.getDefaultUrl(context));
            }
        }
        return result;
    }

	/**
	 * Same rule as for a NewsImage, but the URL fallback uses the fragment's src, never
	 * srcSelected.
	 */
	public boolean isDuplicate(Context context, ImageFragment fragment) {
        boolean result = false;
        if (fragment != null) {
            UUID imageDuplicateId = fragment.duplicateId;
            if (canCompareDuplicateId(imageDuplicateId)) {
                result = isDuplicateById(imageDuplicateId);
            } else {
                result = isDuplicateByUrl(context, fragment.src);
            }
        }
        return result;
	}

    /**
     * Both ids must be non-null and differ from EMPTY_UUID; otherwise the URL comparison is used.
     */
    private boolean canCompareDuplicateId(UUID imageDuplicateId) {
        return duplicateId != null && imageDuplicateId != null && !duplicateId.equals(EMPTY_UUID) && !imageDuplicateId.equals(EMPTY_UUID);
    }

    private boolean isDuplicateById(UUID imageDuplicateId) {
        return imageDuplicateId != null && !imageDuplicateId.equals(EMPTY_UUID) && imageDuplicateId.equals(duplicateId);
    }

    private boolean isDuplicateByUrl(Context context, String urlString) {
        String url;
        url = getDefaultUrl(context);
        return url != null && url.equalsIgnoreCase(urlString);
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeLong(id);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(serverWidth);
		dest.writeInt(serverHeight);
		dest.writeInt(mode);
		dest.writeInt(indexInList);
		dest.writeString(url);
		dest.writeString(mediaName);
        dest.writeString(caption);
		// Null ids are written as "0-0-0-0-0" because the reading side always parses a UUID
		// string.
		dest.writeString(guid == null ? "0-0-0-0-0" : guid.toString());
		dest.writeString(duplicateId == null ? "0-0-0-0-0" : duplicateId.toString());
		dest.writeInt(sampleRate);
		dest.writeString(mimeType);
		dest.writeString(imageType.name());

		// The order here must match the indices read in the parcel constructor.
		dest.writeBooleanArray(new boolean[] {
            useMixedSoftReferenceImage, isVertical, isScalable, useCompress, isRounded
        });

        writeImageSize(dest);

		dest.writeTypedList(faces);
	}

    /**
     * -1 marks a null imageSize; otherwise its ordinal, restored through imageSizeFromIndex.
     */
    private void writeImageSize(Parcel dest) {
        if (imageSize != null) {
            dest.writeInt(imageSize.ordinal());
        } else {
            dest.writeInt(-1);
        }
    }

    private ImageSize readImageSize(Parcel dest) {
        ImageSize imageSize = null;
        int index = dest.readInt();
        if (index != -1) {
            imageSize = ImageSize.imageSizeFromIndex(index);
        }
        return imageSize;
    }

    public static final Creator<NewsImage> CREATOR = new Creator<NewsImage>() {
        @Override
        public NewsImage createFromParcel(Parcel source) {
            return new NewsImage(source);
        }

        @Override
        public NewsImage[] newArray(int size) {
            return new NewsImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

	public OnLoadCallback getOnLoadCallback() {
		return onLoadCallback;
	}

	public void setOnLoadCallback(OnLoadCallback callback) {
		onLoadCallback = callback;
	}

    /**
     * Float division so a 600x1800 image gives 3.0 and counts as an infographic; a zero width with
     * a positive height gives infinity and also counts.
     */
    private static boolean isInfographics(int width, int height) {
        float ratio = (float) height / width;
        return ratio >= 3;
    }

    public interface OnLoadCallback {
        void onNewsImageLoaded(NewsImage image);
    }

}

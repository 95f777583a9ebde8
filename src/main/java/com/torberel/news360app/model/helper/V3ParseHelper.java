/*
 * Turns JSON of one response format into theme entities (topics, objects and sources), editions
 * and images, using the typed accessors of ParseHelper. tag dispatches on the numeric Type field
 * to topic, object or source, and themes applies it across an array, dropping unknown types.
 * Images carry face rectangles sorted by distance from the centre and a background value read
 * through a nested V4ParseHelper, whose error flag is merged into hasError. tagFromLink builds an
 * id-only tag from a link instead of from JSON.
 */
package com.torberel.news360app.model.helper;

import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.profile.theme.Source;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V3ParseHelper extends ParseHelper
{
	/**
	 * Keeps its own error flag, separate from this helper's; hasError reports either one.
	 */
	private V4ParseHelper v4ParseHelper = new V4ParseHelper();

	@Override
	public boolean hasError()
	{
		return super.hasError() || v4ParseHelper.hasError();
	}

	public List<Theme> themes(JSONObject aJson, String key, boolean required)
	{
		// Entries of an unknown Type give null and are left out of the list by objects.
		return objects(aJson, key, required, new ParsingCallback<Theme>()
		{
			@Override
			public Theme parse(JSONObject json)
			{
				return tag(json);
			}
		});
	}

	public Tag tag(JSONObject aJson)
	{
		Tag tag = null;
		// Type is required: a missing Type reads as 0 and sets the error flag, and 0 or any value
		// other than 1, 2 or 3 returns null.
		int type = integer(aJson, "Type", true);
		switch (type)
		{
			case 1:
				tag = topic(aJson);
				break;
			case 2:
				tag = object(aJson);
				break;
			case 3:
				tag = source(aJson);
				break;
		}
		return tag;
	}

	public Image image(JSONObject aJson, String key, boolean required)
	{
		return object(aJson, key, required, new ParsingCallback<Image>()
		{
			@Override
			public Image parse(JSONObject json)
			{
				return image(json);
			}
		});
	}

	public Image image(JSONObject aJson)
	{
		Image image = new Image();
		String url = string(aJson, "Url", true);
		image.setUrl(url);
		boolean isLogo = bool(aJson, "IsLogo", false);
		image.setType(isLogo ? Image.Type.LOGO : Image.Type.UNDEFINED);
		image.setFaces(parseSortedFaces(aJson));
		image.setBackground(parseImageBackground(aJson));

		// placeholder images served from the image CDN are skipped
		boolean localImage = false;
		if (url != null)
		{
			// Looks for five placeholder paths; the image is dropped only when the URL is also
			// accepted by GlobalDefs.isImageCDN, so the same paths on a URL it rejects are kept.
			localImage = url.contains("/content/source.png");
			localImage = localImage || url.contains("/content/brand.png");
			localImage = localImage || url.contains("/content/location.png");
			localImage = localImage || url.contains("/content/person.png");
			localImage = localImage || url.contains("/content/organization.png");
		}
		// A null return makes callers such as source leave their images unset.
		if (localImage && GlobalDefs.isImageCDN(url))
		{
			return null;
		} else
		{
			return image;
		}
	}

	private int parseImageBackground(JSONObject aJson)
	{
		return v4ParseHelper.parseImageBackground(aJson, "Background");
	}

	public Source source(JSONObject aJson)
	{
		Source source = new Source();

		int id = integer(aJson, "Id", true);
		String name = string(aJson, "Name", false);

		source.setId(id);
		source.setName(name);

		// The tracking code prefers TokenString; otherwise a nonzero numeric Token is used as its
		// decimal string, e.g. Token 12345 gives "12345", and a zero or missing Token leaves it
		// null.
		String tracking = string(aJson, "TokenString", false);
		if (tracking == null)
		{
			long token = longValue(aJson, "Token", false);
			if (token != 0)
			{
				tracking = Long.toString(token);
			}
		}

		boolean fullTextAllowed = bool(aJson, "FullTextAllowed", false);
		boolean showFullText = bool(aJson, "ShowFullText", false);
		boolean saveFullTextAllowed = bool(aJson, "SaveFullTextAllowed", false);
		boolean showReaderWithArticle = bool(aJson, "ShowReaderWithArticle", false);
		boolean showReaderInWebView = bool(aJson, "ShowReaderInWebView", false);

		boolean featured = bool(aJson, "Featured", false);

		source.setTrackingCode(tracking);
		source.setFullTextAllowed(fullTextAllowed);
		source.setShowFullText(showFullText);
		source.setSaveFullTextAllowed(saveFullTextAllowed);
		source.setShowReaderWithArticle(showReaderWithArticle);
		source.setShowReaderInWebView(showReaderInWebView);
		source.setFeatured(featured);

		// Images are set only when LiveImage yields an image; otherwise they keep whatever value
		// Source starts with.
		Image image = image(aJson, "LiveImage", false);
		if (image != null)
		{
			List<Image> images = new ArrayList<Image>();
			images.add(image);
			source.setImages(images);
		}

		return source;
	}

	public Edition edition(JSONObject aJson)
	{
		long id = longValue(aJson, "EditionId", true);
		String name = string(aJson, "Name", true);
		Image image = image(aJson, "Image", false);

		Edition edition = new Edition();
		edition.setId(id);
		edition.setName(name);
		List<Image> images = new ArrayList<Image>();
		// The list always holds exactly one entry, which is null when Image is absent or was
		// skipped as a placeholder.
		images.add(image);
		edition.setImages(images);

		return edition;
	}

	public com.torberel.news360app.model.entity.profile.theme.Object object(JSONObject aJson)
	{
		com.torberel.news360app.model.entity.profile.theme.Object object = new com.torberel.news360app.model.entity.profile.theme.Object();

		int id = integer(aJson, "Id", true);
		String name = string(aJson, "Name", true);
		String tracking = string(aJson, "TokenString", false);
		if (tracking == null)
		{
			long token = longValue(aJson, "Token", false);
			if (token != 0)
			{
				tracking = Long.toString(token);
			}
		}

		object.setId(id);
		object.setName(name);
		object.setTrackingCode(tracking);

		Image image = image(aJson, "LiveImage", false);
		if (image != null)
		{
			List<Image> images = new ArrayList<Image>();
			images.add(image);
			object.setImages(images);
		}

		return object;
	}

	public Topic topic(JSONObject aJson)
	{
		Topic topic = new Topic();

		int id = integer(aJson, "Id", true);
		String name = string(aJson, "Name", true);
		String tracking = string(aJson, "TokenString", false);
		if (tracking == null)
		{
			long token = longValue(aJson, "Token", false);
			if (token != 0)
			{
				tracking = Long.toString(token);
			}
		}

		topic.setId(id);
		topic.setName(name);
		topic.setTrackingCode(tracking);

		Image image = image(aJson, "LiveImage", false);
		if (image != null)
		{
			List<Image> images = new ArrayList<Image>();
			images.add(image);
			topic.setImages(images);
		}

		return topic;
	}

	public Tag tagFromLink(String link)
	{
		try
		{
			if (link.startsWith("http://source"))
			{
				String value = link.substring("http://source".length(), link.length() - 1);
				long id = Long.parseLong(value);
				if (id > 0)
				{
					return new Source(id);
				}
			} else if (link.startsWith("http://object"))
			{
				String value = link.substring("http://object".length(), link.length() - 1);
				long id = Long.parseLong(value);
				if (id > 0)
				{
					return new com.torberel.news360app.model.entity.profile.theme.Object(id);
				}
			} else if (link.startsWith("http://topic"))
			{
				String value = link.substring("http://topic".length(), link.length() - 1);
				long id = Long.parseLong(value);
				if (id > 0)
				{
					return new Topic(id);
				}
			}
		} catch (Exception e)
		{
		}
		return null;
	}

	public List<RectF> parseSortedFaces(JSONObject json)
	{
		List<RectF> rects = parseFaces(json);
		// Sorts in place, ascending by distance, so the face closest to the centre comes first.
		sortRectsFromCenter(rects);
		return rects;
	}

	private List<RectF> parseFaces(JSONObject json)
	{
		List<RectF> rects = new ArrayList<RectF>();
		JSONArray facesArray = this.array(json, "Faces", false);

		if (facesArray != null)
		{
			for (int i = 0; i < facesArray.length(); i++)
			{
				JSONObject faceJson = facesArray.optJSONObject(i);
				rects.add(this.rect(faceJson));
			}
		}
		return rects;
	}

	private RectF rect(JSONObject json)
	{
		// Width and Height become right and bottom by adding Left and Top, and absent fields read
		// as 0, so a face with only Left 0.2 and Width 0.3 spans 0.2 to 0.5. A non-object entry in
		// Faces gives a rectangle of zeros.
		float left = (float) this.doubleValue(json, "Left", false);
		float top = (float) this.doubleValue(json, "Top", false);
		float right = (float) this.doubleValue(json, "Width", false) + left;
		float bottom = (float) this.doubleValue(json, "Height", false) + top;
		return new RectF(left, top, right, bottom);
	}

	private void sortRectsFromCenter(List<RectF> rectFs)
	{
		Collections.sort(rectFs, new Comparator<RectF>()
		{
			@Override
			public int compare(RectF lhs, RectF rhs)
			{
				double ld = distanceFromCenter(lhs);
				double rd = distanceFromCenter(rhs);
				if (ld > rd)
				{
					return 1;
				} else if (ld < rd)
				{
					return -1;
				} else
				{
					return 0;
				}
			}
		});
	}

	private double distanceFromCenter(RectF rectF)
	{
		// Measures how far the rectangle's centre lies from the point (0.5, 0.5); e.g. left 0.4,
		// right 0.6, top 0.1 and bottom 0.3 give centre (0.5, 0.2), dx 0, dy 0.3 and distance 0.3.
		float dx = 0.5f - (rectF.right + rectF.left) / 2;
		float dy = 0.5f - (rectF.bottom + rectF.top) / 2;
		return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
	}

}

/*
 * Small helpers over OkHttp for media types, response bodies and request bodies.
 */
package app.background;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpKt {
   public static MediaType toMediaType(String value) {
      // MediaType.get throws IllegalArgumentException for a string that is not a valid media type.
      return MediaType.get(value);
   }

   public static ResponseBody body(Response response) {
      return response.body();
   }

   public static RequestBody createRequestBody(MediaType mediaType, String content) {
      RequestBody body;
      try {
         // The (String, MediaType) overload is tried first, and any Throwable it raises falls
         // through to the other overload.
         body = RequestBody.create(content, mediaType);
      } catch (Throwable e) {
         // older client versions only offer the (MediaType, String) overload
         body = RequestBody.create(mediaType, content);
      }

      return body;
   }
}

// Stand-in for the Bigo Ads SDK (not served here): the base of its ads; nothing ever loads one.
package sg.bigo.ads.api;

public interface Ad {
    String getCreativeId();
}

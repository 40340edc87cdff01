package belrafen.igb.billing;

/**
 * A banner ad as the pay server sends it: l is the image in base64, url where the ad leads.
 */
class ContentJSON
{
  String l;
  /**
   * Both fields are set only by getJsonOutput; a missing key throws there, so neither is left
   * null.
   */
  String url;
}

// Stand-ins for the tooltip library's option enums (see Wa.l_2): only the values TooltipHelper
// names.
package Wa

/** Where the arrow points. */
enum class c_2 { ALIGN_ANCHOR }

/** The tooltip's highlight animation. */
enum class p_2 { SHAKE }

/** Which side of the anchor the tooltip shows on. */
enum class m_2 { BOTTOM }

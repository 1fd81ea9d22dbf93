// Stand-in for the tooltip library's alignment values (see Wa.l_2), imported by TooltipHelper
// under this name.
package navigation

enum class TooltipAlignment { START, CENTER, END, TOP }

// Stand-in for the tooltip library's pair of margins (see Wa.l_2).
package bb

class c_2(val horizontal: Float, val vertical: Float)

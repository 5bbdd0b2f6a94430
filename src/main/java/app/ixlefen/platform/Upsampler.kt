/*
 * Linearly upsamples float audio block by block, carrying its read position and last sample across
 * calls so that block boundaries join smoothly.
 */
package app.ixlefen.platform

/**
 * Resamples audio from [inRate] up to [outRate] by linear interpolation. Audio already at or above
 * the output rate passes through untouched.
 *
 * Output is written into a buffer reused across calls, so the sink must consume each call's audio
 * before the next call arrives.
 */
class Upsampler(private val inRate: Int, private val outRate: Int) {
  /**
   * For example, 8 kHz to 16 kHz gives 0.5, which makes two outputs per input.
   */
  private val step = inRate.toDouble() / outRate
  private var pos = 0.0
  private var last = 0f
  private var out = FloatArray(8192)

  fun process(input: FloatArray, count: Int, sink: (FloatArray, Int) -> Unit) {
    if (inRate >= outRate) {
      sink(input, count)
      return
    }
    // Two spare slots cover the rounding of the fractional start position.
    val capacity = (count / step).toInt() + 2
    if (out.size < capacity) out = FloatArray(capacity)
    var outCount = 0
    while (pos < count) {
      val i = pos.toInt()
      val frac = (pos - i).toFloat()
      // At index 0 the left neighbour is the previous block's final sample.
      val a = if (i == 0) last else input[i - 1]
      val b = input[i]
      out[outCount++] = a + (b - a) * frac
      pos += step
    }
    // This keeps the leftover fraction relative to the start of the next block.
    pos -= count
    if (count > 0) last = input[count - 1]
    sink(out, outCount)
  }
}

/*
 * Reads the edited text aloud one line at a time and highlights each line as it plays. Play calls
 * prepareText to split the selection into LineItems, which get a parallel list of SynthesizedState
 * values. Background coroutines then write one wav per line into the cache, using the native
 * library for Tamil and the platform TextToSpeech for English. playCurrentLine polls until its
 * line is DONE, plays it with the shared MediaPlayer, and the completion listener moves on through
 * readNextLine. finishReading restores the plain text and the menu. The screen also autosaves the
 * text, accepts shared text, shows an adaptive banner and hides that banner while the keyboard is
 * open.
 */
package com.talvatix.solvanlib

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Timer
import android.graphics.drawable.AnimationDrawable
import kotlin.concurrent.timerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The open members, getAdUnitId and getSolvanTitle, are the points a subclass can override. The
 * class also serves as its own keyboard visibility listener.
 */
open class SolvanLibActivity : AppCompatActivity(), OnKeyboardVisibilityListener {

    val TAG = "SolvanMainActivity"
    var localeCountry = ""
    val AUTO_SAVE = "com.talvatix.solvan.autosave"
    val AUDIO_FILE_PREFIX = "audioFile_"
    /**
     * Used both to name the per-line wav files and to match them in clearWavFiles.
     */
    var AUDIO_FILE_SUFFIX = "wav"

    /**
     * Background colour of the span that highlightLineAtIndex puts on the line being read.
     */
    var highlightColor = -1
    var optionsMenu: Menu?= null
    var checkedMenuItem: MenuItem?= null

    /**
     * One player serves every line. It is reset before each data source is set and released in
     * onDestroy.
     */
    open val mPlayer = MediaPlayer()
    var prefs: SharedPreferences?= null
    var androidTextToSpeech : TextToSpeech?= null

    /**
     * Passed to the native synthesizer, so a change affects only lines synthesized after it.
     * English lines do not use it.
     */
    var readingSpeed: Float = 0.95f
    var textView: EditText? = null
    private lateinit var waitAnimation : AnimationDrawable
    var text: String? = null
    /**
     * Built by prepareText and indexed by currentItem. The wav for index i is named
     * AUDIO_FILE_PREFIX + i.
     */
    var lines: MutableList<LineItem>?= null
    /**
     * Kept the same length as lines. It is written from the IO coroutine and from TTS callback
     * threads, and read by playCurrentLine.
     */
    var synthesizedStates: MutableList<SynthesizedState>?= null
    /**
     * pos is the offset of the atom in the full text and len is its length. Every piece split from
     * the same atom shares one Range.
     */
    data class Range(val pos: Int, val len: Int)
    data class LineItem(val line: String, val range: Range)

    /**
     * NONE means no work yet, START means synthesis has begun, and DONE means a file, or for a
     * blank line nothing, is ready to play.
     */
    enum class SynthesizedState {
        NONE, START, DONE
    }

    /**
     * The index into lines that is playing or waiting. readFirstLine sets it to -1 so the first
     * readNextLine lands on 0.
     */
    var currentItem = 0
    /**
     * While true, playCurrentLine skips playback. No completion then fires, so the chain of lines
     * stops there.
     */
    var readingPaused = false
    /**
     * The scroll position saved before reading starts, restored by finishReading.
     */
    var scrollY = 0
    var currAudioDuration = 0
    /**
     * Measured once per reading in positionText and added to the scroll target in
     * highlightLineAtIndex.
     */
    var lineHeight = 0
    /**
     * Guards against launching a second look-ahead while one is already running. It is cleared
     * when that run ends.
     */
    var synthesizingAhead = false
    /**
     * A daemon timer used for the 10 ms retry in playCurrentLine and for the auto-play of shared
     * text.
     */
    val waitTimer = Timer("schedule", true)
    /**
     * Text that arrived through ACTION_SEND. While it is not blank, saveText does not write the
     * autosave.
     */
    var sharedtext:String =""

    /**
     * Makes loadBanner run only on the first global layout, when the banner container has a
     * measured width.
     */
    private var initialLayoutComplete = false
    private lateinit var adView: AdView

    /**
     * Converts the banner container width to dp for the anchored adaptive size. For example, 1080
     * px at density 2.75 gives an adWidth of 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adView = findViewById<AdView>(R.id.solvanAdView)

        var adWidthPixels = adView.width.toFloat()
        // The width is 0 before layout. In that case the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Sets up the colour, locale, banner, autosave, wait animation, both synthesizers and any
     * shared text. initSolvanVoice runs synchronously here before any reading can start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solvanlib)

        highlightColor = if(Build.VERSION.SDK_INT >= 23) {
            getColor(R.color.colorHighlight)
        } else {
            resources.getColor(R.color.colorHighlight)
        }

        // The locale country is passed to the splitter in prepareText.
        localeCountry = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales.get(0).country
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale.country
        }
        Log.d(TAG, "Locale Country : " + localeCountry)

        // Ads are created only on API 17 and above. On older devices adView stays uninitialised,
        // and loadBanner is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MobileAds.initialize(this) {}
            adView = AdView(this)
            findViewById<AdView>(R.id.solvanAdView).addView(adView)

            // The listener stays registered, but initialLayoutComplete lets loadBanner run only
            // once.
            findViewById<AdView>(R.id.solvanAdView).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true
                            loadBanner()
                        }
                    }
                })
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        textView = findViewById(R.id.solvanTextView)

        textView!!.typeface = ResourcesCompat.getFont(this, R.font.tamil_ixvotec_regular)
        // Registers this activity as the listener, so onVisibilityChanged runs when the keyboard
        // estimate changes.
        setKeyboardVisibilityListener(this)

        // Every edit is autosaved. The play item stays enabled only while the text is not blank.
        textView!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                saveText()

                optionsMenu?.getItem(1)?.isEnabled = !textView!!.text.isBlank()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Without a saved value, a built-in default text is shown.
        val savedText = prefs?.getString(
            AUTO_SAVE, "வணக்கம்.\n" +
                    "\n" +
                    "இங்கே தமிழ் வரிகளைச் சேர்த்து, மேலே உள்ள [▶] கட்டத்தைத் தட்டவும்.\n" +
                    "\n" +
                    "அன்புடன்,\n" +
                    "சொல்வன்"
        )

        // This setText fires the watcher, which saves the text again before optionsMenu exists.
        // The menu update is skipped by the safe call.
        textView!!.setText(savedText)

        val anim = findViewById<ImageView>(R.id.waitAnim)
        // The wait overlay starts hidden and appears only when playCurrentLine has to wait for a
        // file.
        setVisible(false)
        anim.setBackgroundResource(R.drawable.solvan_wait)
        waitAnimation = anim.background as AnimationDrawable
        val bg = findViewById<ImageView>(R.id.waitAnimBg)
        anim.visibility = View.INVISIBLE
        bg.visibility = View.INVISIBLE

        initSolvanVoice()

        // The platform engine exists only on API 21 and above and is set to UK English once it has
        // started. Before that, English lines get the pause clip.
        if(Build.VERSION.SDK_INT >= 21) {
            androidTextToSpeech = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { status ->
                if(status != TextToSpeech.ERROR) {
                    androidTextToSpeech?.language = Locale.UK
                }
            })
        }
        // The shared text is only stored here. loadBanner puts it in the editor, and
        // onCreateOptionsMenu starts playing it.
        if (intent?.action == Intent.ACTION_SEND && "text/plain" == intent.type) {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
                sharedtext = it
            }
        }
    }

    /**
     * Keeps the paste item's enabled state in line with whether the clipboard holds a clip.
     */
    private val clipListener = ClipboardManager.OnPrimaryClipChangedListener {
        configurePasteButton(getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
    }

    override fun onResume() {
        super.onResume()
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // One listener, kept while paused so that text copied in another app enables paste; a
        // resume does not add it twice.
        clipboard.removePrimaryClipChangedListener(clipListener)
        clipboard.addPrimaryClipChangedListener(clipListener)

        // The dialog is shown on every resume, but only when the package name equals that literal
        // and the API level is above 21.
        if(packageName == "com.talvatix.solvan") {
            if (Build.VERSION.SDK_INT > 21) {
                adviceUseSellinam()
            }
        }
    }

    /**
     * Order matters little here, but the player cannot be used after release, so nothing may play
     * after this point.
     */
    override fun onDestroy() {
        // The clipboard listener, the player and the platform engine are released with the screen.
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(clipListener)
        mPlayer.release()
        androidTextToSpeech?.shutdown()
        super.onDestroy()
    }

    /**
     * Reading begins with files and state from any earlier run removed. Clearing synthesizedStates
     * to null makes prepareText start a fresh lines list.
     */
    private fun startReading() {
        hideKeyboard()
        clearWavFiles()

        synthesizedStates?.clear()
        synthesizedStates = null

        // If the slice at the cursor gives no line, the cursor is moved to 0 and the whole text is
        // tried. If that also fails, the menu is reset and nothing plays.
        if(!prepareText()) {
            textView!!.setSelection(0)
            if(!prepareText()) {
                finishReading()
                return
            }
        }

        // The first look-ahead asks for 5 spoken lines. It runs off the UI thread because the
        // native synthesis blocks.
        if(!synthesizingAhead){
            GlobalScope.launch(Dispatchers.IO) {
                synthesizeAheadOfCurrentItem(5)
            }
        }

        // Must run before the first highlight, because it saves scrollY and measures lineHeight.
        positionText()

        readFirstLine()
    }

    /**
     * Starting from -1 lets readNextLine handle both the first line and every later one.
     */
    private fun readFirstLine() {
        currentItem = -1
        readNextLine()
    }

    /**
     * Called by each player completion. Going past the last index ends the reading and restores
     * the text.
     */
    private fun readNextLine() {
        ++currentItem

        if(currentItem < lines!!.size) {
            playCurrentLine()
        } else {
            finishReading()
        }
    }

    /**
     * Runs first on the UI thread and then, while it waits, on the timer thread. It does not
     * advance currentItem by itself; only the completion listener does that.
     */
    private fun playCurrentLine() {

        Log.d(TAG, "Starting to read " + currentItem)

        val lineItem: LineItem = lines!![currentItem]
        val lineStr: String = lineItem.line

        // This name must match the one synthesizeAheadOfCurrentItem wrote for the same index.
        val audioFile = File(cacheDir, AUDIO_FILE_PREFIX + currentItem + "." + AUDIO_FILE_SUFFIX)
        var audioFilepath: String = audioFile.absolutePath

        // Blank lines play the pause clip from the assets, copied to the cache if it is missing,
        // and never wait for synthesis.
        if (lineStr.isBlank()) {
            Log.d(TAG, "Reading blank line")
            audioFilepath = getBlankAudioFileName()
        } else {

            // START is not enough, because English files finish asynchronously. The method retries
            // itself every 10 ms until the state turns DONE.
            if (synthesizedStates!![currentItem] != SynthesizedState.DONE) {
                Log.d(TAG, "Synthesized file is not ready.")
                showWaitAnimation()
                waitTimer.schedule(timerTask {
                    Log.d(TAG, "  Trying to read again")
                    playCurrentLine()
                }, 10)
                return
            }
        }

        Log.d(TAG, "Audio File for " + currentItem + " exists ... proceeding to play")
        hideWaitAnimation()

        // Do not play while reading is paused by the user
        if(!readingPaused) {
            // The highlight has to be posted to the UI thread because this call may run on the
            // timer thread.
            runOnUiThread {

                highlightLineAtIndex(currentItem)

            }

            try {

                Log.d(TAG, "MediaPlayer - making it's in IDLE state...")
                mPlayer.reset()

                Log.d(TAG, "MediaPlayer - setting data source")
                mPlayer.setDataSource(audioFilepath)

                Log.d(TAG, "MediaPlayer - setting onCompletion listener")
                // After each line the file is passed to deleteFileWithPath, and then the next line
                // starts. This keeps the lines playing in order.
                mPlayer.setOnCompletionListener {
                    Log.d(TAG, "Finished reading " + currentItem + ": " + audioFilepath)
                    deleteFileWithPath(audioFilepath)
                    Log.d(TAG, "Deleted: " + audioFilepath)
                    readNextLine()
                }

                Log.d (TAG, "MediaPlayer - preparing")
                mPlayer.prepare()

                Log.d(TAG, "MediaPlayer - starting")
                mPlayer.start()

            } catch (e: IllegalArgumentException) {
                Log.i("MediaPlayer", "IllegalArgumentException..." + e.localizedMessage)
            } catch (e: IllegalStateException) {
                Log.i("MediaPlayer", "IllegalStateException..." + e.localizedMessage)
            } catch (e: IOException) {
                Log.i("MediaPlayer", "IOException..." + e.localizedMessage)
            }
        }

        // After each line starts, the look-ahead tops up 8 more spoken lines from the first state
        // that is still NONE.
        if(!synthesizingAhead){
            GlobalScope.launch(Dispatchers.IO) {
                synthesizeAheadOfCurrentItem(8)
            }
        }
    }

    /**
     * The spans are removed by putting the plain text back. The cursor goes to the first line's
     * start, and the toggle item returns to the "Play" title that onOptionsItemSelected checks
     * for.
     */
    private fun finishReading() {

        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.scrollTo(0, scrollY)
        textView!!.setText(text)

        if((lines != null) && (lines!!.size > 0)) {
            textView!!.setSelection(lines!![0].range.pos)
        } else {
            textView!!.setSelection(0)
        }
        currentItem = 0

        // Menu index 1 is the play toggle, whose title drives the state machine in
        // onOptionsItemSelected.
        val playMenuItem = optionsMenu!!.getItem(1)
        playMenuItem.setIcon(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.solvan_icon_play,
                null
            )
        )
        playMenuItem.title = "Play"

        optionsMenu!!.getItem(2)?.isEnabled = true
        optionsMenu!!.getItem(2)?.isEnabled = false
    }

    /**
     * Builds lines from the selection, or from the cursor to the end when nothing is selected, or
     * from the whole text when the cursor is at 0. Returns false when that slice gives no line.
     */
    private fun prepareText() : Boolean{
        // With selection 3..10 the slice is text[3,10]. With the cursor at 5 it is text from 5 to
        // the end. With the cursor at 0 it is the whole text.
        currentItem = 0
        text = textView!!.text.toString()
        var startOffset = textView!!.selectionStart
        val selectEnd = textView!!.selectionEnd
        var theText = text!!
        if(selectEnd != startOffset) {
            theText = text!!.substring(startOffset, selectEnd)
        } else if((selectEnd == startOffset) && (startOffset != 0)) {
            theText = text!!.substring(startOffset)
        }
        if(theText.isBlank()) {
            return false
        }
        // Lines are split on newlines and then on a period followed by whitespace, which leaves
        // the period and the whitespace out of each atom.
        val paragraphs: List<String> = theText.split("\n")

        val splitter = SolvanTextSplitter()

        var finderOffset = startOffset

        for(line in paragraphs) {
            // For example, "Hi. There" gives the atoms "Hi" and "There". Searching from 0 finds
            // "Hi" at 0 and sets finderOffset to 2, and "There" is then found at 4, giving
            // Range(4,5).
            val atoms = Regex("\\.[\\s]+").split(line, 0)

            for (atom in atoms) {

                // The offset is searched in the full text, not the selected slice. finderOffset
                // starts at the slice and moves just past each atom found, so a repeated atom maps
                // to its own occurrence.
                val locOfThisAtom = text!!.indexOf(atom, finderOffset)

                val atomLength = atom.length

                // Empty atoms, for example from a blank paragraph, add no item but still move
                // finderOffset.
                if(atomLength > 0){

                    // One atom can give several pieces, split by script for the locale country.
                    // Each becomes its own item to synthesize but highlights the same range.
                    val pieces = splitter.splitLineByScript(atom, localeCountry)!!

                    pieces.forEach {
                        val lineItem = LineItem(it, Range(locOfThisAtom, atomLength))

                        // A null synthesizedStates means this is the first item of a fresh
                        // reading, so both lists start anew with the same length.
                        if(synthesizedStates == null) {
                            lines = mutableListOf(lineItem)
                            synthesizedStates = mutableListOf(SynthesizedState.NONE)
                        } else {
                            lines?.add(lineItem)
                            synthesizedStates?.add(SynthesizedState.NONE)
                        }
                    }
                }

                finderOffset = locOfThisAtom + atomLength
            }
        }

        Log.d(TAG, "Lines: " + lines.toString())

        // Still null when every atom was empty, such as for a slice of only ". "
        return synthesizedStates != null
    }

    /**
     * Saves the scroll position and scrolls so that the line holding the end of the first item is
     * at the top. The line height is measured there.
     */
    private fun positionText() {

        val scrollView = findViewById<ScrollView>(R.id.scrollView)

        scrollY = scrollView.scrollY

        val layout: android.text.Layout = textView!!.layout
        val line : LineItem = lines!![0]
        val lineNum = layout.getLineForOffset(line.range.pos + line.range.len)
        val top = layout.getLineTop(lineNum)
        val bottom = layout.getLineBottom(lineNum)

        scrollView.scrollTo(0, top)

        // For example, top 300, bottom 360 and descent 12 give a lineHeight of 72. This is the
        // extra margin used when scrolling later lines into view.
        lineHeight = bottom + layout.getLineDescent(lineNum) - top
    }

    /**
     * Builds a new SpannableString from the plain text each time, so only the current range
     * carries a highlight. An item with len 0 is skipped.
     */
    fun highlightLineAtIndex(index: Int) {

        val currLine: LineItem? = lines?.get(index)
        val spanTxt = SpannableString(text)
        val backgroundColorSpan: BackgroundColorSpan
        if((currLine != null) && (currLine.range.len > 0)) {
            backgroundColorSpan = BackgroundColorSpan(highlightColor)
            spanTxt.setSpan(
                backgroundColorSpan,
                currLine.range.pos,
                currLine.range.pos + currLine.range.len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // This setText also fires the TextWatcher, so the autosave runs on every highlighted
            // line.
            textView!!.setText(spanTxt)

            // currLine.range.pos contains the start of string
            textView!!.setSelection(currLine.range.pos + currLine.range.len)

            val scrollView = findViewById<ScrollView>(R.id.scrollView)

            val scrollHeight = scrollView.height
            val offset = scrollView.scrollY

            val layout: android.text.Layout = textView!!.layout
            var lineNum = layout.getLineForOffset(currLine.range.pos + currLine.range.len)
            val bottom = layout.getLineBottom(lineNum)

            Log.d("Bounds", "" + bottom + ", " + offset + ", " + scrollHeight)

            // The bottom of the line is compared with the viewport height, not the current scroll.
            // For example, bottom 2400, height 1600 and lineHeight 72 scroll to 872.
            if (bottom > scrollHeight) {
                scrollView.scrollTo(0, bottom - scrollHeight  + lineHeight)
            }

        }
    }

    /**
     * Hides the keyboard only if some view has focus, since the window token comes from that view.
     */
    private fun hideKeyboard() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = currentFocus

        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }

    /**
     * Index 2 starts disabled and is enabled when Play is chosen. Index 3 is the starting checked
     * speed item.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        menuInflater.inflate(R.menu.solvan_menu, menu)
        optionsMenu = menu
        optionsMenu!!.getItem(2).isEnabled = false
        optionsMenu!!.getItem(3).isChecked = true
        checkedMenuItem = optionsMenu!!.getItem(3)

        // Shared text starts playback automatically after 10 ms, back on the UI thread, through
        // the same path as tapping play.
        if(!sharedtext.isBlank()){
            waitTimer.schedule(timerTask {
                Log.d(TAG, "  Trying to auto play")
                runOnUiThread { onOptionsItemSelected(optionsMenu!!.getItem(1)) }
            }, 10)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The play item cycles by title: Play starts reading, Pause pauses the player, and Resume
     * continues it. Each step swaps the icon and the title.
     */
    override fun onOptionsItemSelected(item: MenuItem) : Boolean {

        if(item.itemId == R.id.solvan_play) {

            if(item.title == "Play") {
                readingPaused = false
                item.setIcon(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.solvan_icon_pause,
                        null
                    )
                )
                item.title = "Pause"

                optionsMenu!!.getItem(2)?.isEnabled = true
                startReading()
            } else if(item.title == "Resume") {
                readingPaused = false
                item.setIcon(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.solvan_icon_pause,
                        null
                    )
                )
                item.title = "Pause"
                // Resume continues the same MediaPlayer rather than calling playCurrentLine. When
                // its position is 0, currentItem is first stepped back by one.
                var currPos = mPlayer.currentPosition

                if (currPos == 0) {
                    currentItem--
                }
                // The player rewinds half a second before continuing. A position of 1800 ms
                // resumes at 1300 ms, and 300 ms resumes at 300 ms.
                if (currPos >= 0) {
                    // Rewind the current play
                    if (currPos > 500) {
                        currPos -= 500
                    }
                    mPlayer.seekTo(currPos)
                }
                mPlayer.start()
            } else {
                readingPaused = true
                item.setIcon(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.solvan_icon_play,
                        null
                    )
                )
                item.title = "Resume"
                if (mPlayer.isPlaying) {
                    mPlayer.pause()
                }
            }

            return true
        } else if(item.itemId == R.id.solvan_paste) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val pasteData = clipboard.primaryClip

            if (pasteData != null) {
                val item = pasteData.getItemAt(0)
                val pasteStr = item.text.toString().trim()

                if (pasteStr.isNotBlank()) {
                    textView!!.setText(pasteStr)
                    text = textView!!.text.toString()

                    finishReading()

                    optionsMenu!!.getItem(1).isEnabled = true
                }
            }
        } else if(item.itemId == R.id.solvan_clear){
            textView!!.setText("")
            optionsMenu!!.getItem(1).isEnabled = false
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(textView, 0)
            return true
        } else if(item.itemId == R.id.solvan_normal) {
            checkedMenuItem?.isChecked = false
            setReadingSpeed(ReadingSpeed.NORMAL)
            item.isChecked = true
            checkedMenuItem = item
            return true
        } else if(item.itemId == R.id.solvan_fast) {
            checkedMenuItem?.isChecked = false
            setReadingSpeed(ReadingSpeed.FAST)
            item.isChecked = true
            checkedMenuItem = item
            return true
        } else if(item.itemId == R.id.solvan_slow) {
            checkedMenuItem?.isChecked = false
            setReadingSpeed(ReadingSpeed.SLOW)
            item.isChecked = true
            checkedMenuItem = item
            return true
        } else if(item.itemId == R.id.solvan_stop) {

            // The start of the current line is recorded before finishReading moves the cursor. The
            // cursor is then put back there, so the next Play reads from that line on.
            readingPaused = true

            val currLineItem = lines?.get(currentItem)
            val startOffset = if((currLineItem != null) && (currLineItem.range.len > 0)) {
                currLineItem.range.pos
            } else {
                0
            }
            mPlayer.stop()
            mPlayer.reset()

            finishReading()

            textView!!.requestFocus()
            textView!!.setSelection(startOffset)

            return true
        } else if(item.itemId == R.id.solvan_from_begining) {
            textView?.setSelection(0)
            hideKeyboard()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Both wait-animation helpers post to the UI thread, since playCurrentLine calls them from the
     * timer thread.
     */
    fun showWaitAnimation() {
        runOnUiThread {

            val anim = findViewById<ImageView>(R.id.waitAnim)
            val bg = findViewById<ImageView>(R.id.waitAnimBg)
            anim.visibility = View.VISIBLE
            bg.visibility = View.VISIBLE
            if(!waitAnimation.isRunning) {
                waitAnimation.start()
            }
        }
    }

    fun hideWaitAnimation() {
        runOnUiThread {

            val anim = findViewById<ImageView>(R.id.waitAnim)
            val bg = findViewById<ImageView>(R.id.waitAnimBg)
            anim.visibility = View.INVISIBLE
            bg.visibility = View.INVISIBLE
            if(waitAnimation.isRunning) {
                waitAnimation.stop()
            }
        }
    }

    /**
     * Copies the voice asset to the cache only the first time, then loads it into the native
     * engine from there.
     */
    private fun initSolvanVoice() {

        val outFile = File(cacheDir.toString() + "/malaytam.htsvoice")

        if(!outFile.exists()) {
            val cachePath = outFile.absolutePath
            copyAssetsFileToCache("malaytam.htsvoice", cachePath)
        }

        val voiceFile = outFile.absolutePath
        // The log treats a return of 0 as a failure. No other value is checked.
        val res = loadVoiceFile(voiceFile)
        if(res == 0) {
            Log.e(TAG, "Error in loading voice file from " + outFile)
        }
    }

    /**
     * The pause clip is recreated from the assets whenever it is missing, for example after
     * deleteFileWithPath removes it once it has played.
     */
    private fun getBlankAudioFileName(): String {

        val outFile = File(cacheDir.toString() + "/pause.wav")

        if(!outFile.exists()) {
            val cachePath = outFile.absolutePath
            copyAssetsFileToCache("pause.wav", cachePath)
        }

        return outFile.absolutePath
    }

    /**
     * Walks from the first NONE index, not from currentItem, and synthesizes lines until
     * linesAhead spoken lines have been started. Blank lines are marked DONE and not counted. For
     * example, with linesAhead 5 and items blank, A, B, it marks the blank one DONE, then calls
     * itself with 5, 4 and 3.
     */
    private fun synthesizeAheadOfCurrentItem(linesAhead: Int) {

        synthesizingAhead = true
        var initPos = 0

        while(initPos < lines!!.size) {
            if(synthesizedStates!![initPos] != SynthesizedState.NONE) {
                ++initPos
            } else {
                break
            }
        }


        // When no item is NONE, the run ends and the guard is cleared.
        if(initPos >= lines!!.size) {
            Log.d(TAG, "Looks like all lines are synthesized ahead!")
            synthesizingAhead = false
            return
        }

        val outFile = File(cacheDir, AUDIO_FILE_PREFIX + initPos + "." + AUDIO_FILE_SUFFIX)

        var decreaseLinesAhead = 0

        if (!outFile.exists()) {
            ++decreaseLinesAhead

            // Marking START before the slow synthesis keeps the next pass and playCurrentLine from
            // treating this item as not started.
            synthesizedStates!![initPos] = SynthesizedState.START
            val lineItem: LineItem? = lines?.get(initPos)
            val lineStr: String? = lineItem?.line

            if(lineStr.isNullOrBlank()) {
                Log.d(TAG, "Text for item " + initPos + " is blank. Not synthesizing this")
                synthesizedStates!![initPos] = SynthesizedState.DONE
                --decreaseLinesAhead
            } else {
                Log.d(TAG, "Synthesizing AHEAD item " + initPos + " >> " + lineStr)
                synthesizeAudio(initPos, lineStr.toString(), outFile.absolutePath)
            }
        }

        // Each level recurses with the remaining count. The guard is cleared only at the level
        // where the count is used up.
        if(decreaseLinesAhead < linesAhead) {
            synthesizeAheadOfCurrentItem(linesAhead - decreaseLinesAhead)
        } else {
            synthesizingAhead = false
        }
    }

    /**
     * Picks the engine from the text itself. The Tamil pattern is checked first. Native synthesis
     * blocks and marks DONE, while the platform engine marks DONE later in its callbacks.
     */
    private fun synthesizeAudio(inItem: Int, forText: String, toFile: String) : Boolean {

        if(forText.isBlank()) {
            // synthesized state must be changed outside this synthesize method
            return true
        }

        if (SolvanTextSplitter.patternOnlyTamil.containsMatchIn(forText)) {

            Log.d(TAG, "Synthesizing file with Solvan " + toFile)

            // The native call writes the wav to the path given as its second argument. Its
            // returned String is not used.
            audioFileForString(forText, toFile, readingSpeed)

            Log.d(TAG, "   Finished synthesizing " + toFile)

            synthesizedStates!![inItem] = SynthesizedState.DONE

        } else if(SolvanTextSplitter.patternOnlyEnglish.containsMatchIn(forText)) {

            // The platform engine is used above API 21. Otherwise the line gets the pause clip,
            // like text that matches neither pattern.
            if(Build.VERSION.SDK_INT > 21) {

                Log.d(TAG, "Synthesizing file with built in TTS " + toFile)

                synthesizeEnglishAudio(inItem, forText, toFile)
            } else {

                // A copied pause clip is ready at once.
                copyAssetsFileToCache("pause.wav", toFile)
                synthesizedStates!![inItem] = SynthesizedState.DONE
            }
        } else {
            // Text in neither script is not spoken. It gets the pause clip so playback can move
            // past it.
            copyAssetsFileToCache("pause.wav", toFile)
            synthesizedStates!![inItem] = SynthesizedState.DONE
        }

        return true
    }

    /**
     * Replaces the progress listener on every call. The callbacks rely only on the utterance ID,
     * which is the item index as a string, to find their item.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun synthesizeEnglishAudio(inItem: Int, forText: String, toFile: String) {

            val myHashRender = HashMap<String, String>()
            myHashRender[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = forText

            androidTextToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(s: String) {
                    Log.d(TAG, "AndroidTTS: English audio synthesis started w " + s)
                }

                override fun onDone(s: String) {
                    Log.d(TAG, "AndroidTTS: English audio synthesized in " + s)

                    // Runs on a TTS thread. English items become DONE here, or in onError.
                    synthesizedStates!![s.toInt()] = SynthesizedState.DONE
                }

                override fun onError(s: String) {
                    Log.e(TAG, "AndroidTTS: There was an error in synthesizing " + forText + " into " + toFile)
                    // The item gets the pause clip, so playback goes on past it.
                    copyAssetsFileToCache("pause.wav", File(cacheDir, AUDIO_FILE_PREFIX + s + "." + AUDIO_FILE_SUFFIX).absolutePath)
                    synthesizedStates!![s.toInt()] = SynthesizedState.DONE
                }

            })

            Log.d(TAG, "AndroidTTS: starting to synthesise " + forText + " into " + toFile)
            // The call returns at once. The file is ready only after onDone, which is why
            // playCurrentLine polls the state.
            androidTextToSpeech?.synthesizeToFile(forText, null, File(toFile), inItem.toString())
    }

    enum class ReadingSpeed {
        NORMAL,
        FAST,
        SLOW
    }

    /**
     * The speed applies to the next native synthesis. NORMAL clears the action bar icon and
     * restores the title, while FAST and SLOW show their icon with an empty title.
     */
    private fun setReadingSpeed(speed: ReadingSpeed) {

        var iconResID = 0

        when (speed) {
            ReadingSpeed.NORMAL -> {
                readingSpeed = 0.95f
                iconResID = 0
            }

            ReadingSpeed.FAST -> {
                readingSpeed = 1.2f
                iconResID = R.drawable.solvan_icon_fast
            }

            ReadingSpeed.SLOW -> {
                readingSpeed = 0.8f
                iconResID = R.drawable.solvan_icon_slow
            }
        }

        val aBar = supportActionBar!!

        aBar.setDisplayShowHomeEnabled(true)
        if (iconResID == 0) {
            aBar.setIcon(null)
            title = getSolvanTitle()
        } else {
            aBar.setIcon(ResourcesCompat.getDrawable(resources, iconResID, null))
            title = ""
        }
    }

    /**
     * Walks the cache recursively and deletes every file whose path contains the prefix and ends
     * in the suffix. Files such as the pause clip and the voice file stay.
     */
    private fun clearWavFiles() {
        try {
            val dir = cacheDir
            dir.walk().forEach {
                val fName = it.toString()
                // A failure while walking is only printed, so reading still starts.
                if (fName.contains(AUDIO_FILE_PREFIX) && fName.endsWith(AUDIO_FILE_SUFFIX)) {
                    it.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes only paths containing "pause.wav". The per-line wav files stay until the next
     * clearWavFiles.
     */
    private fun deleteFileWithPath(thePath: String) {
        if(thePath.contains("pause.wav")) {
            val fileToDel = File(thePath)
            fileToDel.delete()
        }
    }

    /**
     * Any failure is rethrown as a RuntimeException. A missing asset therefore stops the app
     * rather than leaving an empty file.
     */
    private fun copyAssetsFileToCache(assetsFile: String, cachePath: String) {

        try {
            val outFile = File(cachePath)
            var inS = assets.open(assetsFile)
            // The whole asset is read into one buffer sized by available().
            val size: Int = inS.available()
            val buffer = ByteArray(size)
            inS.read(buffer)
            inS.close()
            val fos = FileOutputStream(outFile)
            fos.write(buffer)
            fos.close()
        } catch (e: Exception) { throw RuntimeException(e)
        }
    }

    /**
     * These native functions come from the library loaded in the companion object.
     */
    external fun loadVoiceFile(audioFile: String) : Int
    external fun audioFileForString(text: String, voiceFile: String, speed: Float) : String
    external fun stripHtmlInString(text: String) : String

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000" // Production ad unit ID

        // Used to load the 'Solvan' library on application startup.
        init {
            // Runs when the class is first loaded, so the native functions are bound before
            // onCreate calls loadVoiceFile.
            System.loadLibrary("Solvan")
        }
    }


    /**
     * Menu index 0 is the paste item, enabled exactly when the clipboard reports a primary clip.
     */
    private fun configurePasteButton(clipboard: ClipboardManager) {
        val pasteMenuItem = optionsMenu!!.getItem(0)

        if(clipboard.hasPrimaryClip()) {
            pasteMenuItem.isEnabled = true
        } else {
            pasteMenuItem.isEnabled =  false
        }
    }

    /**
     * While shared text is shown, edits are not autosaved, so the earlier saved text survives.
     */
    private fun saveText() {
        if(sharedtext.isBlank()) {
            prefs?.edit()?.putString(AUTO_SAVE, textView?.text.toString())?.apply()
        }
    }

    /**
     * The keyboard is detected from the gap between the root height and the visible frame. The
     * listener is called only when the estimate flips.
     */
    private fun setKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        val parentView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        parentView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private var alreadyOpen = false
            private val defaultKeyboardHeightDP = 100
            // On API 21 and above the threshold is 148 dp, which is 296 px at density 2.0. Below
            // that it is 100 dp.
            private val EstimatedKeyboardDP = defaultKeyboardHeightDP + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0)
            private val rect: Rect = Rect()
            override fun onGlobalLayout() {
                val estimatedKeyboardHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    EstimatedKeyboardDP.toFloat(),
                    parentView.resources.displayMetrics
                    ).toInt()
                parentView.getWindowVisibleDisplayFrame(rect)
                // The gap includes system bars, which is why the threshold is larger than any bar
                // height alone.
                val heightDiff: Int = parentView.rootView.height - (rect.bottom - rect.top)
                val isShown = heightDiff >= estimatedKeyboardHeight
                if (isShown == alreadyOpen) {
                    return
                }
                alreadyOpen = isShown
                onKeyboardVisibilityListener.onVisibilityChanged(isShown)
            }
        })
    }

    /**
     * The banner hides while the keyboard is up and shows again when it closes.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        Log.d(TAG, "Keyboard is visible? " + visible)

        val adView = findViewById<AdView>(R.id.solvanAdView)

        if(visible) {
            adView.visibility = View.INVISIBLE
        } else {
            adView.visibility = View.VISIBLE
        }
    }

    open fun getAdUnitId(): String {
        // Use a test ad unit ID to avoid serving live ads
        return "ca-app-pub-3940256099942544/6300978111"
    }

    /**
     * Title restored when the normal speed is chosen.
     */
    open fun getSolvanTitle(): String {
        return "Solvan"
    }

    /**
     * Runs once, after the first layout. The scroll view is made shorter by the banner height plus
     * 2 px, so the text does not sit under the ad.
     */
    private fun loadBanner() {
        adView.adUnitId = getAdUnitId()
        adView.adSize = getAdSize()

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)

        // Adjust main screen based on banner size
        val tLayout = findViewById<ScrollView>(R.id.scrollView)

        val tLayoutHeight: Int = tLayout.height
        val adHeight = getAdSize().getHeightInPixels(this)
        val params = tLayout.layoutParams as CoordinatorLayout.LayoutParams
        // For example, a 1500 px scroll view and a 150 px banner give a height of 1348 px.
        params.height = tLayoutHeight - (adHeight + 2)
        tLayout.layoutParams = params
        // Show the shared text if it is not blank
        if(!sharedtext.isBlank()) textView!!.setText(sharedtext)
    }

    /**
     * Shows a dialog whose OK button opens a store page through ACTION_VIEW.
     */
    private fun adviceUseSellinam() {

        val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(getString(R.string.solvan_get_sellinam))
            alertDialogBuilder.setMessage(getString(R.string.solvan_get_sellinam_message))

    // set positive button: Yes message
        alertDialogBuilder.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.talvatix.sellinam"))
                startActivity(intent)
            }
        })

    // show alert
    alertDialogBuilder.show()
    }
}

/*
 * Builds a configurable alert dialog as a DialogFragment, with a title bar, optional left and
 * right icons, a message, a custom view, a list, and up to three buttons. Each setter stores its
 * value in a field and, if the matching view already exists, applies it at once. onCreateView
 * inflates the layout, looks up the views, hides them, and then replays the setters in a fixed
 * order, so settings made before showing still take effect. onStart sizes the window and reapplies
 * the cancel options. onResume fires the show callback once and dismisses a dialog that is empty
 * or flagged, going through dismissSafely, which defers the dismissal with pendingDismiss when the
 * fragment is not attached.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import callback.DialogAction
import callback.ItemClickListener
import callback.MultiChoiceListener
import androidx.core.math.MathUtils
import java.util.ArrayList

class AlertDialogFragment : DialogFragment() {
    /**
     * Row for the single-choice list to select; setSingleChoiceItems clamps it and onCreateView
     * replays it.
     */
    @JvmField var selectedIndex = 0
    /**
     * Per-item checked state passed to setMultiChoiceItems; no multi-choice adapter is built while
     * this is null.
     */
    @JvmField var checkedItems: BooleanArray? = null
    /**
     * A nonzero width or height makes onStart use both values as a fixed window size; 0 for both
     * lets onStart compute the width.
     */
    @JvmField var width = 0
    @JvmField var height = 0
    /**
     * Set by dismissSafely; once true, showIn adds nothing and every later onResume dismisses
     * again.
     */
    @JvmField var dismissRequested = false
    /**
     * Keeps showCallback to one call per fragment instance, even though onResume runs again after
     * each pause.
     */
    @JvmField var showHandled = false
    /**
     * Set when a dismissal could not run yet, or when the custom view already had a parent;
     * onResume then calls dismissSafely.
     */
    @JvmField var pendingDismiss = false
    /**
     * 0 means no icon, and the left icon button stays hidden.
     */
    @JvmField var leftIconRes = 0
    @JvmField var rightIconRes = 0
    @JvmField var showCallback: DialogAction? = null
    /**
     * Used for resources and strings; the Res setters and button styling dereference it with !!,
     * so it must be set before they run.
     */
    @JvmField var context: Context? = null
    @JvmField var cancelCallback: DialogAction? = null
    @JvmField var dismissCallback: DialogAction? = null
    /**
     * View references stay null until onCreateView looks them up; until then setters only store
     * their values.
     */
    @JvmField var customViewContainer: FrameLayout? = null
    @JvmField var leftIconCallback: DialogAction? = null
    @JvmField var titleContainer: LinearLayout? = null
    @JvmField var rightIconCallback: DialogAction? = null
    @JvmField var buttonContainer: LinearLayout? = null
    @JvmField var positiveCallback: DialogAction? = null
    @JvmField var leftIconButton: ImageButton? = null
    @JvmField var neutralCallback: DialogAction? = null
    @JvmField var rightIconButton: ImageButton? = null
    @JvmField var negativeCallback: DialogAction? = null
    @JvmField var titleView: TextView? = null
    @JvmField var itemClickCallback: ItemClickListener? = null
    @JvmField var messageView: TextView? = null
    @JvmField var multiChoiceCallback: MultiChoiceListener? = null
    @JvmField var listView: ListView? = null
    @JvmField var customView: ViewGroup? = null
    @JvmField var positiveButton: Button? = null
    @JvmField var neutralButton: Button? = null
    @JvmField var negativeButton: Button? = null
    /**
     * Button backgrounds are applied only when both the style and the button text are non-empty.
     */
    @JvmField var positiveButtonStyle: StateListDrawable? = null
    @JvmField var neutralButtonStyle: StateListDrawable? = null
    @JvmField var negativeButtonStyle: StateListDrawable? = null
    /**
     * Built by setSingleChoiceItems and setMultiChoiceItems; the integer passed to ChoiceAdapter
     * is 1 for single choice and 0 for multi choice.
     */
    @JvmField var singleChoiceAdapter: ChoiceAdapter? = null
    @JvmField var multiChoiceAdapter: ChoiceAdapter? = null
    @JvmField var listAdapter: ArrayAdapter<*>? = null
    @JvmField var singleChoiceItems: Array<CharSequence>? = null
    @JvmField var multiChoiceItems: Array<CharSequence>? = null
    /**
     * Empty strings mean absent: an empty title hides the title bar and an empty button text hides
     * that button.
     */
    @JvmField var title: CharSequence = ""
    @JvmField var message: CharSequence = ""
    @JvmField var positiveText: CharSequence = ""
    @JvmField var neutralText: CharSequence = ""
    @JvmField var negativeText: CharSequence = ""
    @JvmField var cancelable = true
    @JvmField var canceledOnTouchOutside = true
    @JvmField var titleBackgroundColor = -0x1
    @JvmField var titleTextColor = -0x1000000
    @JvmField var iconPressedColor = 0x30000000
    @JvmField var contentBackgroundColor = -0x1
    @JvmField var messageTextColor = -0x1000000
    @JvmField var itemTextColor = -0x1000000
    @JvmField var itemHighlightColor = -0x111112
    @JvmField var itemBackgroundColor = -0x1
    @JvmField var itemCheckColor = -0x1000000
    @JvmField var dividerColor = -0x1
    @JvmField var buttonBarColor = -0x1
    @JvmField var positiveTextColor = -0x1
    @JvmField var neutralTextColor = -0x1
    @JvmField var negativeTextColor = -0x1

    companion object {
        /**
         * Copies each String into a new CharSequence array of the same size; null gives null and
         * an empty array gives an empty array.
         */
        @JvmStatic
        fun toCharSequences(array: Array<String>?): Array<CharSequence>? {
            return if (array == null) {
                null
            } else {
                val length = array.size
                val arrayOfCharSequence = Array<CharSequence>(length) { "" }
                var index = 0
                val max = array.size
                while (index < max) {
                    arrayOfCharSequence[index] = array[index]
                    index++
                }
                arrayOfCharSequence
            }
        }

        /**
         * Gives a view a background that shows the color in two listed states and is transparent
         * otherwise.
         */
        @JvmStatic
        fun setPressedBackground(color: Int, view: View) {
            val transparent = ColorDrawable(0)
            val pressedDrawable = ColorDrawable(color)
            val stateListDrawable = StateListDrawable()
            // StateListDrawable uses the first state set that matches, so the two colored states
            // come before the catch-all.
            stateListDrawable.addState(
                intArrayOf(16842919), pressedDrawable
            )
            stateListDrawable.addState(
                intArrayOf(16842913), pressedDrawable
            )
            // The empty state set matches any state, so it must stay last or it would hide the
            // colored entries.
            stateListDrawable.addState(intArrayOf(), transparent)
            view.setBackground(stateListDrawable)
            // Clears padding so the new background fills the whole view.
            view.setPaddingRelative(0, 0, 0, 0)
        }
    }

    /**
     * Stores the flags and applies them to a live dialog; onStart applies them again, so values
     * set before creation also take effect.
     */
    fun setDismissOptions(isCancelable: Boolean, isCanceledOnTouchOutside: Boolean) {
        cancelable = isCancelable
        canceledOnTouchOutside = isCanceledOnTouchOutside
        if (dialog != null) {
            dialog!!.setCancelable(cancelable)
        }
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
    }

    /**
     * Stores the text and callback, then shows or hides the button; null text becomes "" and hides
     * it.
     */
    fun setPositiveButton(text: CharSequence?, callback: DialogAction?) {
        positiveText = text ?: ""
        positiveCallback = callback
        // The button bar is hidden only when all three texts are empty, so clearing one button
        // keeps the bar while others remain.
        if (positiveText.length == 0 && negativeText.length == 0 && neutralText.length == 0) {
            buttonContainer?.setVisibility(View.GONE)
        }
        if (positiveButton != null && positiveText.length > 0) {
            positiveButton!!.visibility = View.VISIBLE
            positiveButton!!.text = positiveText
            // The click handler gets this fragment and the tag 0; the negative, neutral, left icon
            // and right icon buttons use 2, 3, 1 and 4.
            positiveButton!!.setOnClickListener(
                ButtonClickHandler(
                    this, 0
                )
            )
        } else if (positiveButton != null) {
            positiveButton!!.setVisibility(View.GONE)
        }
    }

    /**
     * Resolves the text through the context field, which must be non-null here.
     */
    fun setPositiveButtonRes(resId: Int, callback: DialogAction?) {
        setPositiveButton(context!!.getText(resId), callback)
    }

    /**
     * Applies the drawable, padding, text color and equal margins only when the button exists, has
     * text and a style was given; otherwise the values only wait for onCreateView.
     */
    fun setPositiveButtonStyle(style: StateListDrawable?, color: Int) {
        positiveButtonStyle = style
        positiveTextColor = color
        if (positiveButton != null && positiveText.length > 0 && positiveButtonStyle != null) {
            val padding = context!!.resources.getDimensionPixelSize(R.dimen.button_margin)
            // Clears the background tint so the state drawable shows with its own colors.
            positiveButton!!.backgroundTintList = null
            positiveButton!!.backgroundTintMode = null
            positiveButton!!.background = positiveButtonStyle
            positiveButton!!.setPaddingRelative(padding, padding, padding, padding)
            positiveButton!!.setTextColor(positiveTextColor)
            // Assumes the button sits in a LinearLayout; another parent type would make this cast
            // throw.
            val lp = positiveButton!!.layoutParams as LinearLayout.LayoutParams
            lp.marginStart = padding
            lp.topMargin = padding
            lp.marginEnd = padding
            lp.bottomMargin = padding
            positiveButton!!.setLayoutParams(lp)
        }
    }

    /**
     * Same flow as setPositiveButton, for the negative button.
     */
    fun setNegativeButton(text: CharSequence?, callback: DialogAction?) {
        negativeText = text ?: ""
        negativeCallback = callback
        if (positiveText.length == 0 && negativeText.length == 0 && neutralText.length == 0) {
            buttonContainer?.setVisibility(View.GONE)
        }
        if (negativeButton != null && negativeText.length > 0) {
            negativeButton!!.visibility = View.VISIBLE
            negativeButton!!.text = negativeText
            // Tag 2 marks the negative button for the shared click handler.
            negativeButton!!.setOnClickListener(ButtonClickHandler(this, 2))
        } else if (negativeButton != null) {
            negativeButton!!.setVisibility(View.GONE)
        }
    }

    /**
     * Needs a non-null context, like the other Res setters.
     */
    fun setNegativeButtonRes(resId: Int, callback: DialogAction?) {
        setNegativeButton(context!!.getText(resId), callback)
    }

    /**
     * Same rules as setPositiveButtonStyle, for the negative button.
     */
    fun setNegativeButtonStyle(style: StateListDrawable?, color: Int) {
        negativeButtonStyle = style
        negativeTextColor = color
        if (negativeButton != null && negativeText.length > 0 && negativeButtonStyle != null) {
            val padding = context!!.resources.getDimensionPixelSize(R.dimen.button_margin)
            negativeButton!!.backgroundTintList = null
            negativeButton!!.backgroundTintMode = null
            negativeButton!!.background = negativeButtonStyle
            negativeButton!!.setPaddingRelative(padding, padding, padding, padding)
            negativeButton!!.setTextColor(negativeTextColor)
            val lp = negativeButton!!.layoutParams as LinearLayout.LayoutParams
            lp.marginStart = padding
            lp.topMargin = padding
            lp.marginEnd = padding
            lp.bottomMargin = padding
            negativeButton!!.setLayoutParams(lp)
        }
    }

    /**
     * Same flow as setPositiveButton, for the neutral button, tagged 3.
     */
    fun setNeutralButton(text: CharSequence?, callback: DialogAction?) {
        neutralText = text ?: ""
        neutralCallback = callback
        if (positiveText.length == 0 && negativeText.length == 0 && neutralText.length == 0) {
            buttonContainer?.setVisibility(View.GONE)
        }
        if (neutralButton != null && neutralText.length > 0) {
            neutralButton!!.visibility = View.VISIBLE
            neutralButton!!.text = neutralText
            // Tag 3 marks the neutral button.
            neutralButton!!.setOnClickListener(ButtonClickHandler(this, 3))
        } else if (neutralButton != null) {
            neutralButton!!.setVisibility(View.GONE)
        }
    }

    fun setNeutralButtonRes(resId: Int, callback: DialogAction?) {
        setNeutralButton(context!!.getText(resId), callback)
    }

    /**
     * Same rules as setPositiveButtonStyle, for the neutral button.
     */
    fun setNeutralButtonStyle(style: StateListDrawable?, color: Int) {
        neutralButtonStyle = style
        neutralTextColor = color
        if (neutralButton != null && neutralText.length > 0 && neutralButtonStyle != null) {
            val padding = context!!.resources.getDimensionPixelSize(R.dimen.button_margin)
            neutralButton!!.backgroundTintList = null
            neutralButton!!.backgroundTintMode = null
            neutralButton!!.background = neutralButtonStyle
            neutralButton!!.setPaddingRelative(padding, padding, padding, padding)
            neutralButton!!.setTextColor(neutralTextColor)
            val lp = neutralButton!!.layoutParams as LinearLayout.LayoutParams
            lp.marginStart = padding
            lp.topMargin = padding
            lp.marginEnd = padding
            lp.bottomMargin = padding
            neutralButton!!.setLayoutParams(lp)
        }
    }

    /**
     * Converts the strings with toCharSequences and delegates to the CharSequence overload.
     */
    fun setSingleChoiceItems(items: Array<String>?, selectedIndex: Int, callback: ItemClickListener?) {
        setSingleChoiceItems(toCharSequences(items), selectedIndex, callback)
    }

    /**
     * The stored callback is shared with setAdapter, so whichever of the two runs later keeps its
     * callback.
     */
    fun setSingleChoiceItems(items: Array<CharSequence>?, selectedIndex: Int, callback: ItemClickListener?) {
        singleChoiceItems = items
        itemClickCallback = callback
        // With null items the previous adapter stays in place and is shown again below.
        if (singleChoiceItems != null) {
            val list = ArrayList<CharSequence>()
            list.addAll(listOf(*singleChoiceItems!!))
            // The index is kept within 0 and the item count: with 3 items, 5 becomes 3 and -1
            // becomes 0.
            this.selectedIndex = MathUtils.clamp(selectedIndex, 0, singleChoiceItems!!.size)
            // The items are copied into a new list, so later changes to the caller's array do not
            // reach the adapter.
            singleChoiceAdapter = ChoiceAdapter(this, context, list, 1)
        }
        // The single-choice, multi-choice and plain adapters all share this one ListView, so the
        // last one set is what shows.
        if (listView != null && singleChoiceAdapter != null) {
            listView!!.setVisibility(View.VISIBLE)
            listView!!.setAdapter(singleChoiceAdapter)
            listView!!.setDivider(ColorDrawable(dividerColor))
            // Divider height is at least 1 px; without a context the 2.25f fallback truncates to
            // 2.
            listView!!.setDividerHeight(
                Math.max(
                    (if (context == null) 2.25f else com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.dimensionToPx(
                        context!!, 1, 0.75f
                    )).toInt(), 1
                )
            )
            // Scrolls the list so the selected row is in view.
            listView!!.setSelection(this.selectedIndex)
        }
    }

    /**
     * Loads the string through the context field, which must be non-null.
     */
    fun setTitleRes(resId: Int) {
        setTitle(context!!.getString(resId))
    }

    /**
     * Stores the title and writes it to the view once the view exists.
     */
    fun setTitle(text: CharSequence?) {
        title = text ?: ""
        // An empty title hides the title bar; this method does not make it visible again.
        if (title.length == 0) {
            titleContainer?.setVisibility(View.GONE)
        }
        if (titleView != null) {
            titleView!!.text = title
        }
    }

    /**
     * Icons read titleTextColor when they are set, so this color also tints icons set afterwards.
     */
    fun setTitleTextColor(color: Int) {
        titleTextColor = color
        if (titleView != null) {
            titleView!!.setTextColor(color)
        }
    }

    /**
     * onCreateView calls this right after finding the container, so the stored color is applied.
     */
    fun setTitleBackgroundColor(color: Int) {
        titleBackgroundColor = color
        if (titleContainer != null) {
            titleContainer!!.setBackgroundColor(color)
        }
    }

    /**
     * Shows the left icon tinted with titleTextColor, a pressed background and a click handler
     * tagged 1; resource 0 leaves the button as it is.
     */
    fun setLeftIcon(resId: Int, callback: DialogAction?) {
        leftIconRes = resId
        leftIconCallback = callback
        // onCreateView hides the button first, so with 0 it stays hidden.
        if (leftIconRes != 0) {
            if (leftIconButton != null) {
                leftIconButton!!.visibility = View.VISIBLE
                leftIconButton!!.setColorFilter(titleTextColor, PorterDuff.Mode.MULTIPLY)
                leftIconButton!!.setImageResource(leftIconRes)
                // iconPressedColor shows only while the icon is in the states listed in
                // setPressedBackground.
                setPressedBackground(iconPressedColor, leftIconButton!!)
                leftIconButton!!.setOnClickListener(
                    ButtonClickHandler(
                        this, 1
                    )
                )
            }
        }
    }

    /**
     * Changes the left icon image without touching its callback or click listener.
     */
    fun setLeftIconRes(resId: Int) {
        leftIconRes = resId
        if (leftIconRes != 0) {
            if (leftIconButton != null) {
                leftIconButton!!.visibility = View.VISIBLE
                leftIconButton!!.setColorFilter(titleTextColor, PorterDuff.Mode.MULTIPLY)
                leftIconButton!!.setImageResource(leftIconRes)
                setPressedBackground(iconPressedColor, leftIconButton!!)
            }
        }
    }

    /**
     * Same as setLeftIcon for the right icon, with click tag 4.
     */
    fun setRightIcon(resId: Int, callback: DialogAction?) {
        rightIconRes = resId
        rightIconCallback = callback
        if (rightIconRes != 0) {
            if (rightIconButton != null) {
                rightIconButton!!.visibility = View.VISIBLE
                rightIconButton!!.setColorFilter(titleTextColor, PorterDuff.Mode.MULTIPLY)
                rightIconButton!!.setImageResource(rightIconRes)
                setPressedBackground(iconPressedColor, rightIconButton!!)
                rightIconButton!!.setOnClickListener(
                    ButtonClickHandler(
                        this, 4
                    )
                )
            }
        }
    }

    /**
     * Both the items and the checked array must be non-null to build an adapter; no item-click
     * listener is attached here.
     */
    fun setMultiChoiceItems(
        items: Array<CharSequence>?, checkedItems: BooleanArray?, callback: MultiChoiceListener?
    ) {
        multiChoiceItems = items
        this.checkedItems = checkedItems
        multiChoiceCallback = callback
        // Null arguments leave any earlier multi-choice adapter in place.
        if (multiChoiceItems != null && this.checkedItems != null) {
            val list = ArrayList<CharSequence>()
            list.addAll(listOf(*multiChoiceItems!!))
            multiChoiceAdapter = ChoiceAdapter(this, context, list, 0)
        }
        // Replaces whatever adapter the list had, with the same divider rules as the single-choice
        // list.
        if (listView != null && multiChoiceAdapter != null) {
            listView!!.setVisibility(View.VISIBLE)
            listView!!.setAdapter(multiChoiceAdapter)
            listView!!.setDivider(ColorDrawable(dividerColor))
            listView!!.setDividerHeight(
                Math.max(
                    (if (context == null) 2.25f else com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.dimensionToPx(
                        context!!, 1, 0.75f
                    )).toInt(), 1
                )
            )
        }
    }

    /**
     * Shows a caller-supplied adapter in the shared ListView.
     */
    fun setAdapter(adapter: ArrayAdapter<*>?, callback: ItemClickListener?) {
        listAdapter = adapter
        itemClickCallback = callback
        if (listView != null && listAdapter != null) {
            listView!!.setVisibility(View.VISIBLE)
            listView!!.setAdapter(listAdapter)
            listView!!.setDivider(ColorDrawable(dividerColor))
            listView!!.setDividerHeight(
                Math.max(
                    (if (context == null) 2.25f else com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.dimensionToPx(
                        context!!, 1, 0.75f
                    )).toInt(), 1
                )
            )
            // The click listener is attached only when a callback exists; its handler gets this
            // fragment and the tag 0.
            if (itemClickCallback != null) {
                listView!!.setOnItemClickListener(ListItemClickHandler(this, 0))
            }
        }
    }

    /**
     * Loads the message through the context field, which must be non-null.
     */
    fun setMessageRes(resId: Int) {
        setMessage(context!!.getString(resId))
    }

    /**
     * The message shows only when there is no custom view, so a custom view takes precedence over
     * the text.
     */
    fun setMessage(text: CharSequence?) {
        message = text ?: ""
        // The scrolling movement method lets a long message scroll inside the view.
        if (messageView != null && customView == null && message.length > 0) {
            messageView!!.visibility = View.VISIBLE
            messageView!!.text = message
            messageView!!.movementMethod = ScrollingMovementMethod()
        }
    }

    /**
     * Colors the custom view container when a custom view exists; otherwise colors the message (if
     * non-empty) and the list.
     */
    fun setContentBackgroundColor(color: Int) {
        contentBackgroundColor = color
        if (customViewContainer != null && customView != null) {
            customViewContainer!!.setBackgroundColor(color)
        }
        if (customView == null && messageView != null && message.length > 0) {
            messageView!!.setBackgroundColor(contentBackgroundColor)
        }
        if (customView == null && listView != null) {
            listView!!.setBackgroundColor(contentBackgroundColor)
        }
    }

    /**
     * Re-creates the divider drawable and resets its height, because the height setting is tied to
     * the drawable.
     */
    fun setDividerColor(color: Int) {
        dividerColor = color
        if (listView != null) {
            listView!!.setDivider(ColorDrawable(dividerColor))
        }
        if (listView != null) {
            listView!!.setDividerHeight(
                Math.max(
                    (if (context == null) 2.25f else com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.dimensionToPx(
                        context!!, 1, 0.75f
                    )).toInt(), 1
                )
            )
        }
    }

    /**
     * Colors the button bar background; onCreateView replays the stored color once the view
     * exists.
     */
    fun setButtonBarColor(color: Int) {
        buttonBarColor = color
        if (buttonContainer != null) {
            buttonContainer!!.setBackgroundColor(color)
        }
    }

    /**
     * Places the view inside the container and shows it; a null view only clears the field.
     */
    fun setCustomView(view: ViewGroup?) {
        customView = view
        if (customViewContainer != null && customView != null) {
            customViewContainer!!.setVisibility(View.VISIBLE)
            // Clearing first keeps repeated calls from stacking several views.
            customViewContainer!!.removeAllViews()
            // A view that already has a parent is not added, and the dialog is marked for
            // dismissal on the next onResume.
            if (customView?.parent == null) {
                customViewContainer!!.addView(customView)
                val addedView = customView
                // On API 26 and later this keeps the custom view and its children out of autofill.
                if (Build.VERSION.SDK_INT >= 26 && addedView != null) {
                    addedView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                }
            } else {
                // onResume reads this flag and dismisses.
                pendingDismiss = true
            }
        }
    }

    /**
     * Dismisses at once when attached, allowing state loss; otherwise flags the dismissal for
     * onResume.
     */
    fun dismissSafely() {
        dismissRequested = true
        if (isAdded) {
            dismissAllowingStateLoss()
        } else {
            pendingDismiss = true
        }
    }

    /**
     * Only a FragmentActivity supplies a fragment manager; any other context shows nothing.
     */
    fun showFromContext(context: Context?) {
        val activity = if (context is FragmentActivity) context else null
        val fragmentManager = activity?.supportFragmentManager
        if (fragmentManager != null) {
            showIn(fragmentManager)
        }
    }

    /**
     * Casts the context field to Activity, so the field must hold an Activity.
     */
    fun showIn(fragmentManager: FragmentManager) {
        // Skips showing when the activity is finishing or a dismissal was already requested.
        if (!(context as Activity).isFinishing && !dismissRequested) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(this, null)
            // Committing while allowing state loss lets the show go ahead after the activity saved
            // its state.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * The cancel callback runs before the base handling.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (cancelCallback != null) {
            cancelCallback!!.invoke(this)
        }
        super.onCancel(dialog)
    }

    /** Runs after the dialog has gone, however it was closed. */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(this)
    }

    // The names other callers use for the members above.
    var dismissListener: DialogAction?
        get() = dismissCallback
        set(value) { dismissCallback = value }
    /**
     * This and dismissListener both read and write dismissCallback, so setting one replaces the
     * other.
     */
    var onDismissListener: DialogAction?
        get() = dismissCallback
        set(value) { dismissCallback = value }
    var currentMessageColor: Int
        get() = messageTextColor
        set(value) { messageTextColor = value }
    /**
     * itemRippleColor, itemPressedColor and itemRadioFillColor map to itemHighlightColor,
     * itemBackgroundColor and itemCheckColor.
     */
    var itemRippleColor: Int
        get() = itemHighlightColor
        set(value) { itemHighlightColor = value }
    var itemPressedColor: Int
        get() = itemBackgroundColor
        set(value) { itemBackgroundColor = value }
    var itemRadioFillColor: Int
        get() = itemCheckColor
        set(value) { itemCheckColor = value }
    /**
     * adapter is the single-choice adapter and adapter2 the multi-choice one; each is null until
     * its items are set.
     */
    val adapter: ChoiceAdapter? get() = singleChoiceAdapter
    val adapter2: ChoiceAdapter? get() = multiChoiceAdapter

    fun setTitle(resId: Int) = setTitleRes(resId)
    fun setMessage(resId: Int) = setMessageRes(resId)
    fun setPositiveButton(resId: Int, callback: DialogAction?) = setPositiveButtonRes(resId, callback)
    fun setNegativeButton(resId: Int, callback: DialogAction?) = setNegativeButtonRes(resId, callback)
    fun setNeutralButton(resId: Int, callback: DialogAction?) = setNeutralButtonRes(resId, callback)
    fun setPositiveOptionStyle(style: StateListDrawable?, color: Int) = setPositiveButtonStyle(style, color)
    fun setUrgentOptionStyle(style: StateListDrawable?, color: Int) = setNegativeButtonStyle(style, color)
    fun setCriticalButtonStyle(style: StateListDrawable?, color: Int) = setNeutralButtonStyle(style, color)
    fun setTitleIcon(resId: Int, callback: DialogAction?) = setLeftIcon(resId, callback)
    fun setTopButton(resId: Int, callback: DialogAction?) = setRightIcon(resId, callback)
    /**
     * The view must be a ViewGroup or null, or the cast throws.
     */
    fun setView(view: View?) = setCustomView(view as ViewGroup?)
    fun setContentView(view: View?) = setCustomView(view as ViewGroup?)
    /**
     * The layout params are ignored; only the view is used.
     */
    fun setContent(view: View?, @Suppress("UNUSED_PARAMETER") params: ViewGroup.LayoutParams?) = setCustomView(view as ViewGroup?)
    fun setCancelable(isCancelable: Boolean, isCanceledOnTouchOutside: Boolean) = setDismissOptions(isCancelable, isCanceledOnTouchOutside)
    fun setCancelOptions(isCancelable: Boolean, isCanceledOnTouchOutside: Boolean) = setDismissOptions(isCancelable, isCanceledOnTouchOutside)
    fun setDismissible(isCancelable: Boolean, isCanceledOnTouchOutside: Boolean) = setDismissOptions(isCancelable, isCanceledOnTouchOutside)
    /**
     * Only stores the value; onStart reads width and height when the dialog starts.
     */
    fun setWidth(value: Int) { width = value }
    fun setDialogHeight(value: Int) { height = value }
    fun show(fragmentManager: FragmentManager) = showIn(fragmentManager)
    fun show(context: Context?) = showFromContext(context)

    /**
     * Builds the view tree and replays each stored setting in order, so calls made before the
     * dialog existed take effect.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.custom_dialog, container, false)
        if (dialog != null) {
            // Requests the window feature before any content is attached, as Android requires.
            dialog!!.requestWindowFeature(1)
        }
        titleContainer = rootView.findViewById<View>(R.id.custom_dialog_title_container) as LinearLayout?
        setTitleBackgroundColor(titleBackgroundColor)
        titleView = rootView.findViewById<View>(R.id.custom_dialog_title) as TextView?
        val titleTextView = titleView
        val ellipsizeAtEnd = TextUtils.TruncateAt.END
        // The title stays on one line and is cut with an ellipsis at the end.
        titleTextView?.setSingleLine(true)
        titleTextView?.ellipsize = ellipsizeAtEnd
        titleTextView?.setHorizontallyScrolling(false)
        setTitle(title)
        setTitleTextColor(titleTextColor)
        leftIconButton = rootView.findViewById<View>(R.id.custom_dialog_left_icon) as ImageButton?
        leftIconButton?.visibility = View.GONE
        // Each icon is hidden first, so only a nonzero stored resource shows it.
        setLeftIcon(leftIconRes, leftIconCallback)
        rightIconButton = rootView.findViewById<View>(R.id.custom_dialog_right_icon) as ImageButton?
        rightIconButton?.visibility = View.GONE
        setRightIcon(rightIconRes, rightIconCallback)
        customViewContainer =
            rootView.findViewById<View>(R.id.custom_dialog_custom_view_container) as FrameLayout?
        customViewContainer?.visibility = View.GONE
        listView = rootView.findViewById<View>(R.id.custom_dialog_list_view) as ListView?
        listView?.visibility = View.GONE
        messageView = rootView.findViewById<View>(R.id.custom_dialog_message) as TextView?
        messageView?.visibility = View.GONE
        // The custom view goes in before the message so setMessage can see it and keep the message
        // hidden.
        setCustomView(customView)
        setSingleChoiceItems(singleChoiceItems, selectedIndex, itemClickCallback)
        setMultiChoiceItems(multiChoiceItems, checkedItems, multiChoiceCallback)
        // Runs after the single- and multi-choice setters, so a stored plain adapter wins the
        // shared ListView.
        setAdapter(listAdapter, itemClickCallback)
        setMessage(message)
        setContentBackgroundColor(contentBackgroundColor)
        // The message color is applied only when the message is shown.
        if (customView == null && messageView != null && message.length > 0) {
            messageView!!.setTextColor(messageTextColor)
        }
        // Each button is looked up and then its text is set before its style, because the style
        // setters check for non-empty text.
        buttonContainer = rootView.findViewById<View>(R.id.custom_dialog_button_container) as LinearLayout?
        setButtonBarColor(buttonBarColor)
        positiveButton =
            rootView.findViewById<View>(R.id.custom_dialog_positive_button) as Button?
        setPositiveButton(positiveText, positiveCallback)
        // The style is applied only if setPositiveButton left non-empty text.
        setPositiveButtonStyle(positiveButtonStyle, positiveTextColor)
        negativeButton =
            rootView.findViewById<View>(R.id.custom_dialog_negative_button) as Button?
        setNegativeButton(negativeText, negativeCallback)
        setNegativeButtonStyle(negativeButtonStyle, negativeTextColor)
        neutralButton =
            rootView.findViewById<View>(R.id.custom_dialog_neutral_button) as Button?
        setNeutralButton(neutralText, neutralCallback)
        setNeutralButtonStyle(neutralButtonStyle, neutralTextColor)
        return rootView
    }

    /**
     * Chooses the window size, then reapplies the cancel options to the live dialog.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        // Without a dialog there is no window to size.
        if (dialog == null) {
            return
        }
        // A fixed size uses both values, so setting only width passes height 0 as well.
        if (width != 0 || height != 0) {
            if (window != null) {
                window.setLayout(width, height)
            }
        } else if (context is Activity) {
            // The three values from getWindowSize are split into fst, snd and third.
            val (fst, snd, third) = CalculatorUtils.getWindowSize(context as Activity)
            val windowWidth =
                Math.min(fst, snd)
            // Divides the smaller of the first two values by the third: 1080 and 2340 with 3.0
            // give 360.
            val screenWidthDp = (windowWidth / third).toInt()
            // The dialog_width dimension serves as the floor or cap in each branch below.
            val dialogWidth = context!!.resources.getDimensionPixelSize(R.dimen.dialog_width)
            // Narrow screens fill the width minus a margin; wider ones use a share of the width
            val finalWindowWidth =
                if (screenWidthDp <= 360) Math.max(
                    dialogWidth,
                    windowWidth - CalculatorUtils.dpToPx(context, 8.0f).toInt()
                )
                else if (screenWidthDp <= 480) Math.max(
                    352,
                    Math.max(dialogWidth, (fst * 0.88f).toInt())
                )
                else Math.max(423, Math.min(dialogWidth, (fst * 0.8f).toInt()))
            // With 360, the width is the larger of dialog_width and 1080 minus dpToPx(8); with
            // 540, it is at least 423 and at most the smaller of dialog_width and fst × 0.8.
            if (window != null) {
                window.setLayout(finalWindowWidth, -2)
            }
        } else if (window != null) {
            // Without an Activity context the window gets a fixed layout pair instead of a
            // computed width.
            window.setLayout(-1, -2)
        }
        // onStart applies these after any earlier setDismissOptions call, so the stored flags win.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    /**
     * Fires showCallback once, then dismisses if the dialog is flagged or has nothing to show.
     */
    override fun onResume() {
        super.onResume()
        // Setting the flag before the callback keeps a callback that pauses and resumes from
        // running twice.
        if (!showHandled) {
            showHandled = true
            if (showCallback != null) {
                showCallback!!.invoke(this)
            }
        }
        // A dialog with no title, no message and no custom view is dismissed even if it has list
        // items or buttons.
        if ((title.length == 0 && message.length == 0 && customView == null) || pendingDismiss || dismissRequested) {
            dismissSafely()
        }
    }
}

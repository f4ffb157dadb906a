/*
 * Builds a fixed sample list of 25 items once, when the object is first accessed, and exposes the
 * same items both in order and keyed by id.
 */
package com.melmevio.dop.fragments.dummy

/**
 * Helper class for providing sample content for user interfaces.
 */
object DummyContent {

    private lateinit var ITEMS: MutableList<DummyItem>
    private lateinit var ITEM_MAP: MutableMap<String, DummyItem>

    private var COUNT = 25

    init {
        ITEMS = ArrayList()
        ITEM_MAP = HashMap()

        // Ids run from 1 to 25 as strings, so each key is distinct and the list and the map hold
        // exactly the same items.
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    fun getITEMS(): List<DummyItem> {
        return ITEMS
    }

    fun getITEM_MAP(): Map<String, DummyItem> {
        return ITEM_MAP
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        ITEM_MAP.put(item.id, item)
    }

    private fun createDummyItem(position: Int): DummyItem {
        return DummyItem(position.toString(), "Item " + position, makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        // The range 0..position-1 runs position times, so item 3 gets the header line plus three
        // detail lines.
        for (i in 0..position - 1) {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * A dummy item representing a piece of content.
     */
    class DummyItem(val id: String, val content: String, val details: String) {

        override fun toString(): String {
            return content
        }
    }
}

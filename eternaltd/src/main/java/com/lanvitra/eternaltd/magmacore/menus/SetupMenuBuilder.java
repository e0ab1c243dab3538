/*
 * Collects a menu's title, controls, info button, packages, appended entries and filters, then
 * opens a 54-slot chest whose holder is an inner Menu. Calling packages() returns a Typed builder
 * that shares the same lists, so filters and appended entries can be added against the concrete
 * package type. Menu.render lays out the slots and records one action per slot. MenuEvents finds
 * the Menu through the top inventory's holder, cancels the event and runs that slot's action. A
 * filter click re-renders the same inventory in place.
 */
package com.lanvitra.eternaltd.magmacore.menus;

import com.lanvitra.eternaltd.magmacore.util.ChatColorConverter;
import com.lanvitra.eternaltd.magmacore.util.ItemStackGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Builds a chest menu: the top row holds the controls, the info button and the filters; the rows
 * below hold one item per package, then the appended entries. Clicks only run actions, nothing can
 * be taken out. MenuEvents must be registered by the plug-in for clicks to work.
 */
public class SetupMenuBuilder {
    /**
     * Six rows of nine: slots 0 to 8 form the top row and slots 9 to 53 hold entries, so at most
     * 45 entries show and the rest are left out.
     */
    private static final int SIZE = 54;
    protected final JavaPlugin plugin;
    protected final Player player;
    protected String title = "Setup";
    protected MenuButton infoButton;
    protected final List<MenuButton> controls;
    protected final List<ContentPackage> packages;
    protected final List<ContentPackage> appended;
    protected final List<Filter> filters;

    public SetupMenuBuilder(JavaPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        controls = new ArrayList<>();
        packages = new ArrayList<>();
        appended = new ArrayList<>();
        filters = new ArrayList<>();
    }

    // The typed builder carries on with the same settings.
    private SetupMenuBuilder(SetupMenuBuilder base) {
        plugin = base.plugin;
        player = base.player;
        title = base.title;
        infoButton = base.infoButton;
        // The lists are shared, not copied, so a change made through either builder shows up in
        // both.
        controls = base.controls;
        packages = base.packages;
        appended = base.appended;
        filters = base.filters;
    }

    public SetupMenuBuilder title(String title) {
        this.title = title;
        return this;
    }

    public SetupMenuBuilder infoButton(MenuButton infoButton) {
        this.infoButton = infoButton;
        return this;
    }

    public SetupMenuBuilder prependControl(MenuButton control) {
        // Inserting at index 0 puts the most recently prepended control leftmost. Prepending A and
        // then B puts B in slot 0 and A in slot 1.
        controls.add(0, control);
        return this;
    }

    public <P extends ContentPackage> Typed<P> packages(List<? extends P> packages) {
        // Clearing first makes a second call replace the earlier packages rather than add to them,
        // while appended entries and filters are kept.
        this.packages.clear();
        this.packages.addAll(packages);
        return new Typed<>(this);
    }

    public void open() {
        // A fresh Menu is built on each open, so the title and the package states are read at the
        // time of opening.
        Menu menu = new Menu();
        // A null filter shows every package.
        menu.render(null);
        player.openInventory(menu.getInventory());
    }

    private static ItemStack packageItem(ContentPackage pkg) {
        ContentPackage.ContentState state = pkg.getContentState();
        // The switch has no default and covers every ContentState, so adding a state without a
        // case here stops compilation.
        Material material = switch (state) {
            case INSTALLED -> Material.GREEN_CONCRETE;
            case NOT_INSTALLED, PARTIALLY_INSTALLED -> Material.YELLOW_CONCRETE;
            case OUT_OF_DATE_UPDATABLE -> Material.ORANGE_CONCRETE;
            case OUT_OF_DATE_NO_ACCESS, NEEDS_ACCESS -> Material.RED_CONCRETE;
            case NOT_DOWNLOADED -> Material.GRAY_CONCRETE;
        };
        // Copied so that adding the state line leaves the package's own list unchanged.
        List<String> lore = new ArrayList<>(pkg.getPackageDescription());
        lore.add(pkg.getStateLine());
        return ItemStackGenerator.generateItemStack(material, pkg.getDisplayName(), lore);
    }

    protected record Filter(Material icon, String label, Predicate<ContentPackage> shows) {
    }

    public static class Typed<P extends ContentPackage> extends SetupMenuBuilder {
        private Typed(SetupMenuBuilder base) {
            super(base);
        }

        // Appended entries are always shown, after the packages, whatever the filter.
        public Typed<P> appendPackage(ContentPackage extra) {
            appended.add(extra);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Typed<P> addFilter(Material icon, String label, Predicate<? super P> filter) {
            // Filters only ever test the packages given to packages(), which are all P.
            filters.add(new Filter(icon, label, pkg -> filter.test((P) pkg)));
            return this;
        }
    }

    private class Menu implements InventoryHolder {
        private final Inventory inventory = Bukkit.createInventory(this, SIZE, ChatColorConverter.convert(title));
        /**
         * Maps slot numbers to click actions. It is rebuilt on every render.
         */
        private final Map<Integer, Consumer<Player>> actions = new HashMap<>();

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        private void render(Filter activeFilter) {
            // Clearing both prevents an action from staying on a slot whose item a filter has just
            // hidden.
            inventory.clear();
            actions.clear();
            int slot = 0;
            // Controls fill from slot 0. With three controls, the info button lands in slot 3.
            for (MenuButton control : controls) put(slot++, control.item(), control.onClick());
            if (infoButton != null) put(slot, infoButton.item(), infoButton.onClick());
            // Filters sit at the right end of the top row; clicking the active one shows all again.
            for (int i = 0; i < filters.size(); i++) {
                Filter filter = filters.get(i);
                boolean active = filter == activeFilter;
                // With three filters they take slots 6, 7 and 8. Each lambda captures this
                // render's active flag, so clicking the active filter re-renders with null.
                put(9 - filters.size() + i, ItemStackGenerator.generateItemStack(filter.icon(), (active ? "&a" : "&e") + filter.label(),
                                List.of(active ? "&7Shown - click to show everything" : "&7Click to show only these")),
                        clicker -> render(active ? null : filter));
            }
            // Entries start on the second row.
            slot = 9;
            // Packages hidden by the filter take no slot, so the shown ones stay packed from slot
            // 9.
            for (ContentPackage pkg : packages)
                if (slot < SIZE && (activeFilter == null || activeFilter.shows().test(pkg)))
                    put(slot++, packageItem(pkg), pkg::onClick);
            // Appended entries continue from where the packages stopped, and they share the same
            // slot-53 limit.
            for (ContentPackage pkg : appended)
                if (slot < SIZE) put(slot++, packageItem(pkg), pkg::onClick);
        }

        private void put(int slot, ItemStack item, Consumer<Player> action) {
            // A later put to the same slot replaces both its item and its action.
            inventory.setItem(slot, item);
            actions.put(slot, action);
        }
    }

    /**
     * Cancels every click and drag in a setup menu and runs the clicked slot's action.
     */
    public static class MenuEvents implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (!(event.getView().getTopInventory().getHolder() instanceof SetupMenuBuilder.Menu menu)) return;
            // Cancelled before any other check, so no click in the view moves an item, including
            // clicks and shift-clicks in the player's own inventory.
            event.setCancelled(true);
            // Raw slots past the chest are the player's own inventory.
            Consumer<Player> action = menu.actions.get(event.getRawSlot());
            if (action != null && event.getRawSlot() < menu.inventory.getSize() && event.getWhoClicked() instanceof Player player)
                action.accept(player);
        }

        @EventHandler
        public void onDrag(InventoryDragEvent event) {
            // Cancelled whole, because one drag can spread over several slots.
            if (event.getView().getTopInventory().getHolder() instanceof SetupMenuBuilder.Menu)
                event.setCancelled(true);
        }
    }
}

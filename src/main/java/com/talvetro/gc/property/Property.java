/*
 * Base for the game center's serializable resource types, with a static registry that maps each
 * resource class, and its name when it has one, to a PropertyClass describing its properties. The
 * static block fills both maps once, when Property is first initialized, and getKlass looks
 * entries up by class or by name. The copy methods use the registry entry of the source object's
 * class to walk its declared properties and move each value into this object, after checking that
 * the two types are compatible.
 */
package com.talvetro.gc.property;

import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.Activities;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Channel;
import com.talvetro.gamecenter.resource.Coins;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.GameRank;
import com.talvetro.gamecenter.resource.GameStatus;
import com.talvetro.gamecenter.resource.HighScore;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.PAInAllGames;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PlayRecord;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerAchievement;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.PopupMessage;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.resource.Related;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.ServerError;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.Sina;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Property implements Serializable {

	private static final long serialVersionUID = 2707559104317898946L;

	/**
	 * Keyed by runtime class; every registered PropertyClass lands here.
	 */
	private static HashMap<Class<? extends Property>, PropertyClass> sSubclassMap;

	/**
	 * Keyed by className and holds only entries with a non-null name, so Property's own entry is
	 * absent.
	 */
	private static HashMap<String, PropertyClass> sNameMap;

	/**
	 * A later registration with the same class or name replaces the earlier one.
	 */
	private static void registerSubclass(PropertyClass propertyClass) {
		Class<? extends Property> klass = propertyClass.objectClass;

		sSubclassMap.put(klass, propertyClass);

		if (propertyClass.className != null)
			sNameMap.put(propertyClass.className, propertyClass);
	}

	/**
	 * Root descriptor with no class name; its factory returns null because Property is abstract.
	 */
	static public PropertyClass getPropertyClass() {
		return new PropertyClass(Property.class, null) {

			@Override
			public Property factory() {
				return null;
			}
		};
	}

	static {
		// Runs once at class initialization, so every getKlass call sees the full registry; a
		// class missing from this list gets null from both lookups.
		sSubclassMap = new HashMap<Class<? extends Property>, PropertyClass>();
		sNameMap = new HashMap<String, PropertyClass>();

		registerSubclass(Property.getPropertyClass());
		registerSubclass(ServerError.getPropertyClass());
		registerSubclass(Account.getResourceClass());
		registerSubclass(Player.getPropertyClass());
		registerSubclass(Player.FriendsOrFollowers.getPropertyClass());
		registerSubclass(Options.getResourceClass());
		registerSubclass(Security.getResourceClass());
		registerSubclass(Sina.getResourceClass());
		registerSubclass(PlayerOptions.getResourceClass());
		registerSubclass(Related.getPropertyClass());
		registerSubclass(Friendship.getPropertyClass());
		registerSubclass(Game.getPropertyClass());
		registerSubclass(Game.CursorGames.getResourceClass());
		registerSubclass(PlayRecord.getPropertyClass());
		registerSubclass(PlayRecord.PlayRecords.getPropertyClass());
		registerSubclass(Leaderboard.getPropertyClass());
		registerSubclass(HighScore.getPropertyClass());
		registerSubclass(GameRank.getPropertyClass());
		registerSubclass(GameStatus.getResourceClass());
		registerSubclass(Challenge.getPropertyClass());
		registerSubclass(Challenge.Challenges.getPropertyClass());
		registerSubclass(ChallengeMode.getPropertyClass());
		registerSubclass(Achievement.getPropertyClass());
		registerSubclass(PlayerAchievement.getPropertyClass());
		registerSubclass(PAInAllGames.getPropertyClass());
		registerSubclass(PAInAllGames.PAInOneGame.getPropertyClass());
		registerSubclass(PopupMessage.getResourceClass());
		registerSubclass(Activities.getResourceClass());
		registerSubclass(Activities.SourceGame.getResourceClass());
		registerSubclass(Coins.getResourceClass());
		registerSubclass(Item.getResourceClass());
		registerSubclass(Item.ItemList.getResourceClass());
		registerSubclass(Product.getResourceClass());
		registerSubclass(Product.ProductList.getResourceClass());
		registerSubclass(Payment.getResourceClass());
		registerSubclass(SocialConnection.getResourceClass());
		registerSubclass(UpdateInfo.getResourceClass());
		registerSubclass(Session.getResourceClass());
		registerSubclass(Channel.getResourceClass());
	}

	/**
	 * Exact class match only: an unregistered subclass gets null, not its parent's entry.
	 */
	static public PropertyClass getKlass(Class<?> klass) {
		return sSubclassMap.get(klass);
	}

	static public PropertyClass getKlass(String className) {
		return sNameMap.get(className);
	}

	/**
	 * Takes the descriptor of the source's class, so only properties declared for the source type
	 * are written; in an ancestor copy, fields that exist only on this subclass keep their values.
	 * Primitive properties go through copy, while array and nested values read from the source are
	 * passed straight to set on this object. The source class must be registered, since a null
	 * descriptor fails at the properties access.
	 */
	private final void unguardedShallowCopy(Property that) {
		PropertyClass klass = getKlass(that.getClass());

		Iterator<Map.Entry<String, AbstractProperty>> it = klass.properties
				.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, AbstractProperty> pair = it.next();

			AbstractProperty meta = pair.getValue();

			if (meta instanceof PrimitiveProperty) {
				((PrimitiveProperty) meta).copy(this, that);
			} else if (meta instanceof ArrayProperty) {
				((ArrayProperty) meta).set(this, ((ArrayProperty) meta).get(that));
			} else if (meta instanceof NestedProperty) {
				((NestedProperty) meta).set(this,
						((NestedProperty) meta).get(that));
			}
		}
	}

	/**
	 * shallowCopy
	 * 
	 * @param that
	 *            is the source whose properties are copied into this
	 */
	public final void shallowCopy(Property that) {
		// Requires exact runtime class equality, so even a subclass or superclass instance as the
		// source is rejected.
		if (that.getClass() != this.getClass()) {
			throw new UnsupportedOperationException(
					"You can only shallowCopy the same type of resource");
		}

		unguardedShallowCopy(that);
	}

	/**
	 * shallowCopyAncestorType
	 * 
	 * @param that
	 *            is the source whose properties are copied into this; its
	 *            class must be this class or one of its superclasses
	 */
	public final void shallowCopyAncestorType(Property that) {
		// Example: this is a C extending B extending A; with a B as the source, the loop steps
		// from C to B and stops, but with an unrelated D it climbs to Property and throws.
		Class<? extends Property> klass1 = this.getClass();
		Class<? extends Property> klass2 = that.getClass();

		// A source whose class is exactly Property skips the ancestor walk.
		if (klass2 != Property.class) {
			while (klass1 != klass2 && klass1 != Property.class) {
				klass1 = (Class<? extends Property>) klass1.getSuperclass();
			}

			if (klass1 == Property.class)
				throw new UnsupportedOperationException(klass2.getName()
						+ " is not a superclass of " + this.getClass().getName());
		}

		unguardedShallowCopy(that);
	}

	public static final int DEFAULT_UNSET_FIELD = -1;

}

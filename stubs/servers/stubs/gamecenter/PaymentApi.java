// Part of the stand-in for the game-center server (a game's server and sign-in service): see GameCenterServer.
package stubs.gamecenter;

import static stubs.gamecenter.GameCenterServer.map;

import java.util.ArrayList;
import java.util.List;

import stubs.gamecenter.GameCenterServer.ApiError;
import stubs.gamecenter.GameCenterServer.Request;

/**
 * Payments: orders of the game's payment methods (each unpaid until a billing service confirms
 * it) and the coins they bought.
 */
class PaymentApi implements GameCenterServer.Api {

	static class Order {
		String id, name;
		Store.Account player;
		int amount;
		boolean paid;
		long created;
	}

	private final List<Order> orders = new ArrayList<Order>();

	private Store store;

	public void register(GameCenterServer server) {
		store = server.store;
		server.route("payments/create", this::create);
		server.route("payments", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Order o : orders)
				if (o.player == r.player())
					list.add(0, map("id", o.id, "name", o.name, "amount", o.amount, "paid", o.paid, "created", o.created));
			return list;
		});
		server.route("coins", r -> {
			int coins = 0;
			for (Order o : orders)
				if (o.player == r.player() && o.paid)
					coins += o.amount;
			return map("playerCoins", coins, "playerBeans", r.player().beans, "beansGifted", r.player().beansGifted);
		});
	}

	/** An order of payment_method for actual_value; its payment message goes to the drawer. */
	private Object create(Request r) throws ApiError {
		Order order = new Order();
		for (Store.PaymentMethod method : store.paymentMethods)
			if (method.identifier.equals(r.param("payment_method")))
				order.name = method.name;
		if (order.name == null)
			throw new ApiError(400, "不支持的支付方式");
		order.player = r.player();
		order.amount = Integer.parseInt(r.param("actual_value"));
		order.id = String.valueOf(orders.size() + 1);
		order.created = System.currentTimeMillis();
		orders.add(order);
		store.addMessage(order.player, 3, "充值订单" + order.id + "已提交，等待支付结果", "payments");
		return map("id", order.id);
	}
}

/**
 * A small ground enemy that creeps left in hops: states 1 and 2 alternate, and each ends by
 * setting velX to -3 px. Ground and left-wall checks run after move(), under gravity 370. Losing
 * the ground sends it to falling (state 3), and health at or below zero sends it to dying (state
 * 4).
 */
public class Crawler extends Body {

  public Crawler() {
    kind = 3;
    x = 0;
    y = 0;
    halfWidth = 5 << 8;
    halfHeight = 4 << 8;
    // The secondary hitbox is a 9 by 1 px strip 3 px above the centre, and the primary one covers
    // 9 by 4 px.
    hitOffsetX2 = 0;
    hitOffsetY2 = -(3 << 8);
    hitWidth2 = 9 << 8;
    hitHeight2 = 1 << 8;
    hitOffsetX = 0;
    hitOffsetY = 0;
    hitWidth = 9 << 8;
    hitHeight = 4 << 8;
    damage = 5;
    health = 1;
    score = 20;
    setState(1);
  }

  public void update() {
    move();
    boolean floorHit = landOnGround();
    stopAtLeftWall();
    if (health <= 0)
      setState(4);
    switch (state) {
      case 1: // on ground
        // velX is cleared while frame is 0 or 1, so the hop speed set at a state switch lasts only
        // into the new state's first ticks.
        if (frame <= 1)
          velX = 0;
        if (floorHit) {
          velY = 0;
          // State 1 hops at frame 3 and state 2 at frame 9, so short and long pauses alternate.
          if (frame == 3) {
            velX = -(3 << 8);
            setState(2);
          }
        } else
          setState(3);
        break;
      case 2: // on ground, second pose
        if (frame <= 1)
          velX = 0;
        if (floorHit) {
          velY = 0;
          if (frame == 9) {
            velX = -(3 << 8);
            setState(1);
          }
        } else
          setState(3);
        break;
      case 3: // falling
        if (floorHit) {
          // A landing raises dust at the foot.
          game.addDust(x, y + halfHeight);
          setState(1);
        }
        break;
      case 4: // dying
        break;
    }
  }

  public void setState(int newState) {
    if (newState == state)
      return;
    switch (newState) {
      case 1: // on ground
        velY = 0;
        accelX = 0;
        accelY = 370;
        state = 1;
        frame = 0;
        break;
      case 2: // on ground, second pose
        velY = 0;
        accelX = 0;
        accelY = 370;
        state = 2;
        frame = 0;
        break;
      case 3: // falling
        accelY = 370;
        state = 3;
        frame = 0;
        break;
      case 4: // dying
        // Dying zeroes the size and both hitboxes and pops the body up at -1000 under gravity.
        halfWidth = 0;
        halfHeight = 0;
        hitWidth = 0;
        hitHeight = 0;
        hitWidth2 = 0;
        hitHeight2 = 0;
        velX = 0;
        velY = -1000;
        accelY = 370;
        state = 4;
        frame = 0;
        break;
    }
  }

  public void render() {
    switch (state) {
      case 1: // on ground
      case 3: // falling
      case 4: // dying
        // States 1, 3 and 4 share image 0; state 2 uses image 1 with other offsets.
        game.spriteLayers[layer]
            .add(0x0000, ((game.camera.originY + y) >> 8) - 8, ((game.camera.originX + x) >> 8) - 9, 0);
        break;
      case 2: // on ground, second pose
        game.spriteLayers[layer]
            .add(0x0000, ((game.camera.originY + y) >> 8) - 3, ((game.camera.originX + x) >> 8) - 12, 1);
        break;
    }
    accelerate();
  }
}
